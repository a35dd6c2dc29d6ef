// Stand-in for the telrono ad SDK's json2view model of a relative layout.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

public interface IRelativeLayout extends IView {
}
