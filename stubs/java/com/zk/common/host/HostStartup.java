// Stand-in for the host platform: its start-up runner. Creates the device command table, seeds the signed-in
// superuser and runs every module's InitDBDataRunnable in getInitOrder order, saving the rows each returns.
package com.zk.common.host;

import com.zk.auth.entity.AuthUser;
import com.zk.common.bean.InitDBDataRunnable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Component
public class HostStartup implements ApplicationListener<ContextRefreshedEvent> {

	public static final String SUPERUSER = "admin";
	/** The device server's command queue that BaseCmdUtil.sendCmd writes (a stand-in table). */
	private static final String DEVICE_COMMAND_TABLE = "create table if not exists base_dev_cmd (id serial primary key,"
			+ " dev_sn varchar(50), module varchar(20), cmd_type varchar(10), cmd_content text, immediate boolean, timeout int,"
			+ " commit_time timestamp)";
	private static final Logger logger = Logger.getLogger(HostStartup.class);

	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private PlatformTransactionManager transactionManager;
	private boolean done;

	@Override
	public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
		if (done || event.getApplicationContext().getParent() != null) {
			return;
		}
		done = true;
		TransactionTemplate tx = new TransactionTemplate(transactionManager);
		tx.execute(status -> seedSuperuser());
		for (InitDBDataRunnable runnable : initRunnables()) {
			tx.execute(status -> {
				List<?> rows = runnable.getInitDBData();
				if (rows != null) {
					Session session = sessionFactory.getCurrentSession();
					rows.forEach(session::saveOrUpdate);
				}
				logger.info("init " + runnable.getClass().getSimpleName() + ": " + (rows == null ? 0 : rows.size()));
				return null;
			});
		}
	}

	private Object seedSuperuser() {
		Session session = sessionFactory.getCurrentSession();
		session.createNativeQuery(DEVICE_COMMAND_TABLE).executeUpdate();
		if (session.createQuery("from AuthUser where username = ?").setParameter(0, SUPERUSER).list().isEmpty()) {
			AuthUser user = new AuthUser();
			user.setUsername(SUPERUSER);
			user.setIsSuperuser(true);
			session.save(user);
		}
		return null;
	}

	private List<InitDBDataRunnable> initRunnables() {
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(InitDBDataRunnable.class));
		List<InitDBDataRunnable> list = new ArrayList<>();
		for (BeanDefinition bd : scanner.findCandidateComponents("com.zk")) {
			try {
				list.add((InitDBDataRunnable) Class.forName(bd.getBeanClassName()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		list.sort(Comparator.comparingInt(InitDBDataRunnable::getInitOrder));
		return list;
	}
}
