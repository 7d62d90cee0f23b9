package net.symevan.common.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormConfigTest {

	/**
	 * The expected path is the shipped form home, so changing that default fails this test.
	 */
	@Test
	public void serverHomeIsTheShippedFormHome() {
		assertEquals("/usmHome/form", FormConfig.getServerHome());
	}
}
