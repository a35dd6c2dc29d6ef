/*
 * Runtime-retained class annotation carrying any number of strings, readable reflectively.
 */
package com.torbedor.router.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Modules(vararg val value: String)
