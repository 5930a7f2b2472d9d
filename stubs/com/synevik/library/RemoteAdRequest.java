// Stand-in for Play services ads' internal types (not served under this name): an ad request as
// BannerAdProxy passes it across. It holds nothing.
package com.synevik.library;

public final class RemoteAdRequest {
}
