package com.norvatia;

import org.junit.runners.model.FrameworkMethod;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** The Robolectric runner of every test: leaves Apache HttpClient (org.apache.http.) to the JVM. */
public class SandboxRunner extends RobolectricTestRunner {
	public SandboxRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
