package com.velsalix.stubserver;

/** The stub server's methods for one area of the app (see StubServer). */
final class CashApi {
	private CashApi() {
	}

	static void register(StubServer server) throws Exception {
	}
}
