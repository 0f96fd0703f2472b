package uk.co.tordetra.VignetteDemo;

import android.content.pm.PackageManager;

public class Vignette extends uk.co.tordetra.VignetteCore.Vignette {

    // True only when the first signing certificate of this package has the expected hash.
    @Override
    public final boolean hasCamera() {
        try {
            // Only the first certificate counts; any others are ignored.
            return (
                    getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode() == -672009692);
        } catch (Exception e) {}
        // Any exception, such as an empty signature array, makes this report false.
        return false;
    }

}
