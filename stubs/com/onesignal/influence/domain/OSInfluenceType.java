// Stand-in for the OneSignal push SDK (4.x): how a session is credited to a push.
package com.onesignal.influence.domain;

public enum OSInfluenceType { DIRECT, INDIRECT }
