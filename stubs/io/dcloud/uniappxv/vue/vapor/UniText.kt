// Stand-in for the uni-app x host's text node of the vapor renderer (a page element).
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.runtime.UniElement

interface UniText : UniElement
