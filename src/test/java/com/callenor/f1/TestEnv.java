package com.callenor.f1;

import com.callenor.f1.business.BusinessUtils;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.dbutil.RdbXML;
import com.callenor.f1.util.MessageUtil;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * The application's configuration for tests outside the container: the files of WEB-INF/conf, a
 * JNDI context that gives the PostgreSQL data source on this machine for any name, and a second
 * unit with a direct JDBC connection (test resources).
 */
public class TestEnv implements InitialContextFactory {

	private static boolean started;

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		final PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setUrl("jdbc:postgresql://localhost:5432/test");
		ds.setUser("postgres");
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				(proxy, method, args) -> method.getName().equals("lookup") ? ds : null);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestEnv.class.getName());
		Constant.context_realpath = "src/main/webapp";
		String conf = Constant.context_realpath + "/WEB-INF/conf/";
		AppConfig.getProperties().put("persistence_unit_name", "f1PU");
		BusinessUtils.addPUfromConfig(0);
		AppConfig.getProperties().put("persistence_unit_name_2", "f1JdbcPU");
		AppConfig.getProperties().put("persistence_unit_jdbc_user_2", "postgres");
		BusinessUtils.addPUfromConfig(2);
		QueryXML.loadQuery(conf + "QueryXML.xml");
		RdbXML.loadQuery(conf + "RdbXML.xml");
		MessageUtil.load(conf + "message.properties");
		started = true;
	}
}
