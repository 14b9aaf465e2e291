// Stand-in for the uni-app x host's <view> element.
package io.dcloud.uniappxv.runtime;

import io.dcloud.uniappxv.UniBaseElement;

public class UniViewElementImpl extends UniBaseElement {
}
