// Stand-in for the uni-app x host's element tag name, read on any page element.
package io.dcloud.uniappxv.runtime

/** The element's tag name in capitals (e.g. "BODY"); "" for an element with none. */
val UniElement.tagName: String
    get() = (this as? UniViewElementImpl)?.tagName ?: (this as? UniNativeViewElementImpl)?.tagName ?: ""
