// Stand-in for the Getui push SDK (not served by any registry): only the members this app calls; no network.
package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * A command result as handed to GTIntentService.onReceiveCommandResult. The app only logs it, and this stand-in
 * runs no commands, so it sends none.
 */
public class GTCmdMessage implements Serializable {
}
