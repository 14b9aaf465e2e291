// Stand-in for the uni-app x host's log marker of objects that describe themselves in logs.
package io.dcloud.uts.log

interface LogSelfV2
