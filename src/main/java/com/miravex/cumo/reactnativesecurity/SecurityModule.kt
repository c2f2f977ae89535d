/*
 * Exposes a React Native native module that asks Google Play Integrity for a token bound to a
 * caller-supplied nonce and cloud project number. The project number is checked and a current
 * activity is required before an integrity request is built. The asynchronous task then either
 * resolves the JavaScript promise with the token or rejects it with the failure.
 */
package com.miravex.cumo.reactnativesecurity

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse

class SecurityModule internal constructor(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * JavaScript finds this module under the name held in REACT_MODULE_NAME.
   */
  override fun getName(): String {
    return REACT_MODULE_NAME
  }

  @ReactMethod
  fun sendIntegrityApiRequest(nonce: String, projectNumber: String, promise: Promise) {
    Log.d(REACT_MODULE_NAME, "Sending Integrity API request.")

    // Check projectNumber before sending Integrity request
    if (projectNumber.toLongOrNull() == null) {
      // Strings such as "12a", an empty string or a value beyond the Long range make toLongOrNull
      // return null, so this branch rejects the promise before Play is contacted.
      val errorMessage = "Please provide the projectNumber property inside the options parameter on the client"

      Log.e(REACT_MODULE_NAME, errorMessage)
      promise.reject("PROJECT_NUMBER_NOT_FOUND", errorMessage)
      return
    }

    // Only request a token while an activity is present
    if(currentActivity != null) {
      val integrityManager =
        IntegrityManagerFactory.create(reactApplicationContext)

      // toLong cannot throw here because the same string already parsed above.
      val task =
        integrityManager.requestIntegrityToken(
          IntegrityTokenRequest.builder()
            .setNonce(nonce)
            .setCloudProjectNumber(projectNumber.toLong())
            .build()
        )

      // These listeners run after the method returns, and the promise settles only inside them.
      task
        .addOnSuccessListener { response: IntegrityTokenResponse ->
          // Send message to client.
          val integrityResult = response.token()
          Log.d(REACT_MODULE_NAME, "Success! Integrity result" + response)

          promise.resolve(integrityResult)
        }
        .addOnFailureListener { exception: Exception ->
          if (exception is ApiException) {
            // The status code becomes a readable name for the log only; the promise still receives
            // the whole exception.
            val errorMessage = CommonStatusCodes.getStatusCodeString(exception.statusCode)
            Log.e(REACT_MODULE_NAME, "$errorMessage: ${exception.message}")
          } else {
            Log.e(REACT_MODULE_NAME, exception.message ?: "Generic Exception Occurred!!")
          }

          promise.reject("Attestation Request ERROR", exception)
        }
    } else {
      promise.reject("ACTIVITY_NOT_FOUND", "No activity is present")
    }
  }

  private companion object {
    const val REACT_MODULE_NAME = "Security"
  }
}
