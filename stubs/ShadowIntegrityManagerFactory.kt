// Stand-in for the Play Store's integrity service; its manager computes the token from the request.
package com.google.android.play.core.integrity

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(IntegrityManagerFactory::class)
class ShadowIntegrityManagerFactory {
  companion object {
    @JvmStatic
    @Implementation
    fun create(context: Context) = IntegrityManager { request ->
      Tasks.forResult(object : IntegrityTokenResponse() {
        // Real Play Integrity tokens come signed from Google Play; here the token is just
        // projectNumber:nonce.
        override fun token() = "${request.cloudProjectNumber()}:${request.nonce()}"
        override fun showDialog(activity: Activity, requestCode: Int) = Tasks.forResult(0)
      })
    }
  }
}
