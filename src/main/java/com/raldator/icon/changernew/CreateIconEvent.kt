/*
 * Sealed event set whose single case carries the InstalledApp chosen as the related app.
 */
package com.raldator.icon.changernew

import com.raldator.icon.changernew.data.model.InstalledApp

sealed class CreateIconEvent {
    class SelectRelatedApp(val installedApp: InstalledApp) : CreateIconEvent()
}
