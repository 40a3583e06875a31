/*
 * Holds one chat turn, which JarvisApi.chat turns into an entry of the request's messages array.
 */
package com.brarafen.nativeapp

data class JarvisMessage(val role: String, val content: String)
