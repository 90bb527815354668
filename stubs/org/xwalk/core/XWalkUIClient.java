/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


/** Base class whose callbacks the activities override; the defaults do nothing. */
public class XWalkUIClient {
    public enum LoadStatus { FINISHED, FAILED, CANCELLED }

    public enum ConsoleMessageType { DEBUG, ERROR, LOG, INFO, WARNING }

    public XWalkUIClient(XWalkView view) {
    }

    public void onJavascriptCloseWindow(XWalkView view) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        return false;
    }

    public void onRequestFocus(XWalkView view) {
    }

    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }
}
