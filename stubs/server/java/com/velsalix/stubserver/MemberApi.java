package com.velsalix.stubserver;

/** The stub server's methods for one area of the app (see StubServer). */
final class MemberApi {
	private MemberApi() {
	}

	static void register(StubServer server) throws Exception {
	}
}
