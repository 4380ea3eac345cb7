package util;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Opens the system document picker for the given MIME types and hands back the chosen Uri.
 */
public class FilePickerContract extends ActivityResultContracts.OpenDocument {
}
