// Stand-in for the host platform: its schema update. Hibernate 5.2's "update" runs the mappings' <database-object>s
// before it creates the tables, so on an empty database they fail quietly. Once the session factory is built, and
// the tables with it, this drops and creates them again (registered in META-INF/services).
package com.zk.common.host;

import java.sql.Statement;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.SessionFactoryObserver;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.model.relational.AuxiliaryDatabaseObject;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

public class SchemaObjectsAfterUpdate implements Integrator {

	private static final Logger logger = Logger.getLogger(SchemaObjectsAfterUpdate.class);

	@Override
	public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory,
			SessionFactoryServiceRegistry serviceRegistry) {
		if (!"update".equals(sessionFactory.getProperties().get(AvailableSettings.HBM2DDL_AUTO))) {
			return;
		}
		Dialect dialect = sessionFactory.getJdbcServices().getDialect();
		sessionFactory.addObserver(new SessionFactoryObserver() {
			@Override
			public void sessionFactoryCreated(SessionFactory factory) {
				try (Session session = factory.openSession()) {
					session.doWork(connection -> {
						try (Statement statement = connection.createStatement()) {
							for (AuxiliaryDatabaseObject object : metadata.getDatabase().getAuxiliaryDatabaseObjects()) {
								if (object.appliesToDialect(dialect)) {
									for (String sql : object.sqlDropStrings(dialect)) {
										statement.execute(sql);
									}
									for (String sql : object.sqlCreateStrings(dialect)) {
										statement.execute(sql);
									}
								}
							}
						}
					});
				} catch (RuntimeException e) {
					logger.warn("database objects after the schema update: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
	}
}
