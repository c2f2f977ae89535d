/*
 * Registers the security native module with React Native, with no JavaScript modules or view
 * managers.
 */
package com.miravex.cumo.reactnativesecurity

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SecurityPackage : ReactPackage {
  /**
   * A new SecurityModule is built on every call, so each ReactApplicationContext holds its own
   * instance.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(SecurityModule(reactContext))

  override fun createJSModules(): List<Class<out JavaScriptModule>> = emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
