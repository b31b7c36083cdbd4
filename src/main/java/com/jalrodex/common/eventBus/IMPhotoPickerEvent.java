/*
 * PhotoPickerActivity posts this with the chosen paths when extra_result_to is 1; the list
 * reference is stored as given.
 */
package com.jalrodex.common.eventBus;

import java.util.List;

public class IMPhotoPickerEvent {
    private List<String> photoPaths;

    public IMPhotoPickerEvent(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }
}
