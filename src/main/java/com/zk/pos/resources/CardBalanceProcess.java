/*
 * Writes a snapshot of every POS card's balance to a new text file in a cardBalance folder two
 * levels above the class-path root. The folder is created on first use, and the file is named
 * after the current time to the second. Each card becomes one line holding its system card number
 * and balance.
 */
package com.zk.pos.resources;

import com.zk.common.util.DateUtils;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.entity.PosCardManage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p><b>此程序用来保存卡的余额到文件中</b>
 * 
 */
public class CardBalanceProcess {
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	/**
	 * 每日将卡的余额写到文件中，保存在应用目录下的cardBalance/当前时间.txt文件中
	 * @throws Exception 
	 */
	public void saveCardBalanceEveryDay() throws Exception{
		//获取应用目录的路径信息
		String path= CardBalanceProcess.class.getClassLoader().getResource("/").getFile();
		File file = new File(path);
		// Two getParentFile calls climb from the class-path root, for example from
		// .../app/WEB-INF/classes up to .../app.
		String parentDir = file.getParentFile().getParentFile().toString();
		//获取文件
		File f = new File(parentDir+File.separator+"cardBalance");
		if(!f.exists()){
			System.out.println(f.toString());
			f.mkdirs();
		}
		//获取文件名称
		String fileName = DateUtils.dateToString(new Date(), "yyyyMMddHHmmss") + ".txt";
		// Writes in the platform default charset. The name has second precision, so a second run
		// within the same second overwrites the earlier file.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(f,fileName))));
		try{
			List<PosCardManage> list = posCardManageBiz.getAll();
			for(PosCardManage pm:list){
				// Line format is sysCardNo###balance, for example 1001###25.5.
				bw.write(pm.getSysCardNo()+"###"+pm.getBlance());
				bw.newLine();
			}
		}finally{
			// The file is closed even when reading the cards or writing a line fails.
			bw.close();
		}
		
	}
}
