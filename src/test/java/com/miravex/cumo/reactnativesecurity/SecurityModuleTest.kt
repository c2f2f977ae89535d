/*
 * These tests drive SecurityModule through SecurityPackage, handing it a proxy Promise that
 * records the method called and its first argument. They check one resolve path, which uses the
 * shadowed integrity manager, and three reject codes. SecurityExample prints the outcome for nonce
 * and projectNumber passed as system properties.
 */
package com.miravex.cumo.reactnativesecurity

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.play.core.integrity.ShadowIntegrityManagerFactory
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

fun sendThroughReactNative(nonce: String, projectNumber: String, activity: Activity? = Activity()): String {
  val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
  // The activity given here is the one the module can find; passing null leads to
  // ACTIVITY_NOT_FOUND below.
  context.onResume(activity)
  // Throws NoSuchElementException if no module is named "Security".
  val module = SecurityPackage().createNativeModules(context).first { it.name == "Security" } as SecurityModule
  var answer = ""
  // Any Promise method is recorded the same way, so resolve(token) gives "resolve <token>" and
  // reject(code, …) gives "reject <code>".
  module.sendIntegrityApiRequest(nonce, projectNumber, Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
    answer = "${method.name} ${args[0]}"
  } as Promise)
  // Runs queued main-looper work, such as task listeners, so that answer is set before it is
  // returned.
  ShadowLooper.idleMainLooper()
  return answer
}

@RunWith(RobolectricTestRunner::class)
class SecurityModuleTest {
  @Test
  @Config(shadows = [ShadowIntegrityManagerFactory::class])
  fun resolvesWithTheTokenForTheRequest() = assertEquals("resolve 42:bm9uY2U", sendThroughReactNative("bm9uY2U", "42"))

  @Test
  fun rejects() {
    assertEquals("reject PROJECT_NUMBER_NOT_FOUND", sendThroughReactNative("", "4 2"))
    assertEquals("reject ACTIVITY_NOT_FOUND", sendThroughReactNative("bm9uY2U", "42", null))
    // This test has no shadow config, so the unshadowed integrity manager handles the request and
    // the promise is rejected.
    assertEquals("reject Attestation Request ERROR", sendThroughReactNative("bm9uY2U", "42"))
  }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIntegrityManagerFactory::class])
class SecurityExample {
  @Test
  fun run() = println(sendThroughReactNative(System.getProperty("nonce", ""), System.getProperty("projectNumber", "")))
}
