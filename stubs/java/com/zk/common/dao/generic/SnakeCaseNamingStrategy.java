// Stand-in for the host platform: naming strategy turning camelCase tables/columns into snake_case
package com.zk.common.dao.generic;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

public class SnakeCaseNamingStrategy extends PhysicalNamingStrategyStandardImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public Identifier toPhysicalTableName(Identifier name, JdbcEnvironment context) {
		return snake(name);
	}

	@Override
	public Identifier toPhysicalColumnName(Identifier name, JdbcEnvironment context) {
		return snake(name);
	}

	private Identifier snake(Identifier name) {
		if (name == null || name.isQuoted()) {
			return name;
		}
		String text = name.getText().replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2");
		return Identifier.toIdentifier(text.toLowerCase());
	}
}
