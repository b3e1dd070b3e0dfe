// Stand-in for the host platform: service of the personnel module's persons
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersPersonUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersPersonBiz extends BaseBiz<PersPerson, IPersPersonDao> implements IPersPersonBiz {

	@Autowired
	private IPersCardBiz persCardBiz;

	public PersPerson getPersonByPin(String pin) {
		return dao.findUniqueBy("pin", pin);
	}

	/** Saves an edited person, then calls every module's edit hook (map may hold "cardNo"). */
	public PersPerson edit(PersPerson person, Map<String, Object> map) {
		PersPerson saved = dao.merge(person);
		for (PersPersonInnerInvokeAbstract hook : hooks()) {
			hook.edit(saved, map);
		}
		return saved;
	}

	/** Deletes persons (comma list of ids) and their cards once every module's delRealById hook lets it. */
	public void delRealById(String ids) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", ids);
		for (PersPersonInnerInvokeAbstract hook : hooks()) {
			PersPersonUtil.invokeMethod(hook, "delRealById", map);
		}
		for (String id : ids.split(",")) {
			PersPerson person = dao.get(Integer.valueOf(id));
			persCardBiz.updatePersonCardInfo(person, null, null);
			dao.deleteById(person.getId());
		}
	}

	/** Moves a person to another department, then calls every module's updatePersonDepart hook. */
	public void updatePersonDepart(PersPerson person, PersDepartment depart) {
		person.setDept(depart);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("person", dao.merge(person));
		params.put("depart", depart);
		for (PersPersonInnerInvokeAbstract hook : hooks()) {
			PersPersonUtil.invokeMethod(hook, "updatePersonDepart", params);
		}
	}

	static Collection<PersPersonInnerInvokeAbstract> hooks() {
		return ApplicationContextUtil.getContext().getBeansOfType(PersPersonInnerInvokeAbstract.class).values();
	}
}
