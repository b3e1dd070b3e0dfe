// Stand-in for the host platform: its JAX-RS application; registers the modules' resources (Spring beans
// through jersey-spring) with Jettison JSON.
package com.zk.common.host;

import org.glassfish.jersey.jettison.JettisonFeature;
import org.glassfish.jersey.server.ResourceConfig;

public class HostJerseyApplication extends ResourceConfig {

	public HostJerseyApplication() {
		packages("com.zk.pos.resources");
		register(JettisonFeature.class);
	}
}
