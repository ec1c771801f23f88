// Stand-in for the maker's private activation module (org.adoto.xrg).
package org.adoto.xrg;

public interface IAdotoActivateListener {

    void onActivateSuccess(boolean isFirstActive);
}
