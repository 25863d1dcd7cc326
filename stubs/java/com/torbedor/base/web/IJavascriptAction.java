// Stands in for the host app's IJavascriptAction: marker for objects exposed to page scripts.
package com.torbedor.base.web;

public interface IJavascriptAction {
}
