// Stand-in for the OneSignal push SDK's internal notification record (not served under this name): a
// received push as the influence store (InfluenceDataSource) keeps it. It holds nothing here.
package com.synevik.library;

public final class NotificationRecord {
}
