// Stand-in for the OneSignal push SDK (4.x): a session's credit to pushes (the chat SDK's influence
// store only passes it on).
package com.onesignal.influence.domain;

public class OSInfluence {
}
