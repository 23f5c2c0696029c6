// Stand-in for the Taiwan Mobile ad SDK's TWMAd (not served here: see README.md).
package com.taiwanmobile.pt.adp.view;

/** An ad of the Taiwan Mobile network, as its listener callbacks name it. */
public interface TWMAd {
}
