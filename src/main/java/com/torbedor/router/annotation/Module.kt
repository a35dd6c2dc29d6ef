/*
 * Runtime-retained class annotation carrying one string, readable through reflection.
 */
package com.torbedor.router.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Module(val value: String)
