/*
 * Error type passed to a Worker's error listener; it carries only a message.
 */
package io.dcloud.uts.worker

import io.dcloud.uts.UTSError

class UniWorkerError(message: String) : UTSError(message)
