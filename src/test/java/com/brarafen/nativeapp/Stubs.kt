/*
 * Stands up the Python stub as a child process and routes every https URL the JVM opens to it. The
 * port is computed lazily on first read, and start() reuses a port already recorded in a system
 * property.
 */
package com.brarafen.nativeapp

import java.io.File
import java.net.ConnectException
import java.net.URL
import java.net.URLStreamHandler

/**
 * The host's part for the start example and the tests: starts stubs/backends.py once per JVM and maps
 * every fixed https://<host>/<path> address onto http://127.0.0.1:<port>/<host>/<path>.
 */
object Stubs {
    /**
     * Passed to the script as --force-key and --jarvis-key.
     */
    const val FORCE_KEY = "force-key-1"
    const val JARVIS_KEY = "jarvis-key-1"
    /** System property: the hosts named in it (comma-separated) refuse connections, as a server that is down does. */
    const val DOWN = "stubs.down"

    val port: Int by lazy { start() }

    /** The stub's own address for a backend, as a user types it (Flood host, Jarvis host). */
    fun url(backend: String) = "http://127.0.0.1:$port/$backend"

    private fun start(): Int {
        // Robolectric may load this class again in another sandbox; the JVM keeps one stub and one mapping.
        System.getProperty("stubs.port")?.let { return it.toInt() }
        // Walks up from the working directory to the first folder holding the script; first throws
        // if no folder has it.
        val script = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/backends.py") }.first { it.isFile }
        // With --port 0 the script picks the port and must print "PORT n" as its first stdout
        // line.
        val process = ProcessBuilder("python3", script.path, "--port", "0", "--force-key", FORCE_KEY, "--jarvis-key", JARVIS_KEY)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // E.g. "PORT 53211" gives 53211.
        val port = process.inputStream.bufferedReader().readLine().removePrefix("PORT ").trim().toInt()
        // The JVM accepts this factory only once, hence the property check above. Returning null
        // leaves non-https protocols on their default handlers.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                // The property is read on every connection, so a test can take hosts down and back
                // up between calls.
                override fun openConnection(u: URL) = if (u.host in System.getProperty(DOWN, "").split(",")) {
                    throw ConnectException("Connection refused: ${u.host}")
                } else URL("http", "127.0.0.1", port, "/${u.host}${u.file}").openConnection()
            }
        }
        System.setProperty("stubs.port", port.toString())
        return port
    }
}
