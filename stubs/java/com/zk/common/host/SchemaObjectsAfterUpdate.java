// Stand-in for the host platform: its schema update. Hibernate 5.2's "update" reads a mapping <database-object>'s
// beforeTablesOnCreation() the wrong way round: it creates the objects meant for after the tables before them, so on
// an empty database they fail quietly. Under "update" this hands the update each object marked the other way, so it
// is created once the tables are made (registered in META-INF/services; "create" orders them right and is left alone).
package com.zk.common.host;

import java.util.ArrayList;

import org.hibernate.boot.Metadata;
import org.hibernate.boot.model.relational.AuxiliaryDatabaseObject;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

public class SchemaObjectsAfterUpdate implements Integrator {

	@Override
	public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory,
			SessionFactoryServiceRegistry serviceRegistry) {
		if (!"update".equals(sessionFactory.getProperties().get(AvailableSettings.HBM2DDL_AUTO))) {
			return;
		}
		for (AuxiliaryDatabaseObject object : new ArrayList<>(metadata.getDatabase().getAuxiliaryDatabaseObjects())) {
			if (!object.beforeTablesOnCreation()) {
				metadata.getDatabase().addAuxiliaryDatabaseObject(new AfterTables(object));
			}
		}
	}

	@Override
	public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
	}

	/** The same object under the same name, marked so that the 5.2 update creates it after the tables. */
	private static class AfterTables implements AuxiliaryDatabaseObject {

		private final AuxiliaryDatabaseObject object;

		AfterTables(AuxiliaryDatabaseObject object) {
			this.object = object;
		}

		@Override
		public boolean beforeTablesOnCreation() {
			return true;
		}

		@Override
		public String getExportIdentifier() {
			return object.getExportIdentifier();
		}

		@Override
		public boolean appliesToDialect(Dialect dialect) {
			return object.appliesToDialect(dialect);
		}

		@Override
		public String[] sqlCreateStrings(Dialect dialect) {
			return object.sqlCreateStrings(dialect);
		}

		@Override
		public String[] sqlDropStrings(Dialect dialect) {
			return object.sqlDropStrings(dialect);
		}
	}
}
