// Stand-in for the uni-app x host's JSON hook: an object that gives its own JSON form.
package io.dcloud.uts.json

interface IJsonStringify {
    fun toJSON(): Any
}
