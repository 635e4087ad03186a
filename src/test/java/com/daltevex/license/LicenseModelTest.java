/*
 * Checks that LicenseModel.verify names the reason a username and key do not verify: an empty
 * username, an empty key, a key of the wrong length, or a key that has the right length but does
 * not verify. It also checks that none of the example keys verify for either application model,
 * and that the license data loaded from the shipped English resources fails too.
 */
package com.daltevex.license;

import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.application.treemap.v2.TreeMapResource;
import com.daltevex.resources.ResourceBundleResourcesModel;
import com.daltevex.util.registration.RegisterAction;

import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LicenseModelTest {

    /**
     * Builds a new model for each call, so no license data carries over from one case to the next.
     */
    private static LicenseModel.State verify(String username, String key) {
        LicenseModel licenseModel = new LicenseModel("TreeMap Desktop Edition 2");
        licenseModel.setLicenseData(username, key);
        return licenseModel.verify();
    }

    @Test
    void reportsWhyAKeyDoesNotVerify() {
        // A blank username is reported even though the key is also too short, so the username is
        // checked before the key.
        assertEquals(LicenseModel.State.EmptyUsername, verify(" ", "ABCDE"));
        // A key made only of a dash and spaces counts as empty, so separators and blanks are
        // dropped before the key is checked.
        assertEquals(LicenseModel.State.EmptyKey, verify("Jane Doe", " - "));
        // Ten key characters do not have the accepted length; the 106-character keys below do.
        assertEquals(LicenseModel.State.InvalidLength, verify("Jane Doe", "ABCDE-FGHIJ"));
        // Right length, but not a signature of the vendor, or not Base32 at all.
        assertEquals(LicenseModel.State.InvalidKey, verify("Jane Doe", "A".repeat(106)));
        assertEquals(LicenseModel.State.InvalidKey, verify("Jane Doe", "1".repeat(106)));
    }

    @Test
    void noExampleKeyOfTheCodeVerifies() {
        for (String user : new String[]{"Example Licensee", "Example Org"}) {
            // Only the 106-character key has the accepted length, and the expected state below
            // picks its result by that length.
            for (String key : new String[]{"XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX", "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX", "X".repeat(106)}) {
                // Both factory models are checked, and their data is reset to null after each
                // check so they are not left holding an example pair.
                for (LicenseModel licenseModel : new LicenseModel[]{ApplicationModelFactory.TREEMAP_V2.getLicenseModel(), ApplicationModelFactory.TREEMAP_APPLET_V2.getLicenseModel()}) {
                    licenseModel.setLicenseData(user, key);
                    assertEquals(key.length() == 106 ? LicenseModel.State.InvalidKey : LicenseModel.State.InvalidLength, licenseModel.verify());
                    licenseModel.setLicenseData(null, null);
                }
            }
        }
        // The shipped resources hold no license data.
        RegisterAction registerAction = new RegisterAction(ApplicationModelFactory.TREEMAP_V2);
        // loadLicenseData builds a LicenseModel from the English properties, and that model fails
        // first on its username.
        LicenseModel loaded = registerAction.loadLicenseData(new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.ENGLISH).getPropertiesModel());
        assertEquals(LicenseModel.State.EmptyUsername, loaded.verify());
    }
}
