package com.zopim.android.sdk.prechat;

import android.app.Activity;

/**
 * Stand-in for the chat SDK's pre-chat screen (the SDK is served by no registry), so that the
 * profile dialog's chat button compiles. The button stays hidden in this build.
 */
public class ZopimChatActivity extends Activity {
}
