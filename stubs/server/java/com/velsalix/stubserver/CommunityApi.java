package com.velsalix.stubserver;

/** The stub server's methods for one area of the app (see StubServer). */
final class CommunityApi {
	private CommunityApi() {
	}

	static void register(StubServer server) throws Exception {
	}
}
