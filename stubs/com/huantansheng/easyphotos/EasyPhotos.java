// Stands in for the EasyPhotos picker: hands off to the system camera or image picker through a
// headless Fragment and returns the chosen image as a file path.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class EasyPhotos {
    private EasyPhotos() {
    }

    /**
     * useWidth is ignored here; the library's camera builder uses it.
     */
    public static Builder createCamera(FragmentActivity activity, boolean useWidth) {
        return new Builder(activity, true);
    }

    /**
     * isShowCamera, useWidth and imageEngine are ignored. This opens the system picker for one
     * image, unlike the library, which shows its own album screen with a camera tile.
     */
    public static Builder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth,
                                      ImageEngine imageEngine) {
        return new Builder(activity, false);
    }

    public static final class Builder {
        private final FragmentActivity activity;
        private final boolean camera;
        private String authority;

        Builder(FragmentActivity activity, boolean camera) {
            this.activity = activity;
            this.camera = camera;
        }

        public Builder setFileProviderAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public void start(SelectCallback callback) {
            PickFragment fragment = new PickFragment();
            fragment.camera = camera;
            fragment.authority = authority;
            fragment.callback = callback;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, "EasyPhotos").commitAllowingStateLoss();
        }
    }

    /** Launches the intent once added and removes itself when the result is back. */
    public static final class PickFragment extends Fragment {
        private static final int REQUEST_CODE = 0x2E9;
        boolean camera;
        String authority;
        SelectCallback callback;
        private File cameraFile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) { // recreated by the system: the caller is gone
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent;
            if (camera) {
                cameraFile = newPictureFile(requireContext(), "jpg");
                Uri uri = FileProvider.getUriForFile(requireContext(), authority, cameraFile);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
            }
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finish(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) return;
            String path = null;
            if (resultCode == Activity.RESULT_OK) {
                if (camera) {
                    if (cameraFile.length() > 0) path = cameraFile.getAbsolutePath();
                } else if (data != null && data.getData() != null) {
                    path = copyToFile(data.getData());
                }
            }
            if (camera && path == null) cameraFile.delete();
            finish(path);
        }

        private void finish(String path) {
            SelectCallback cb = callback;
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (path == null) {
                cb.onCancel();
            } else {
                ArrayList<Photo> photos = new ArrayList<>();
                photos.add(new Photo(path));
                // The list always holds exactly one photo and isOriginal is always false here,
                // unlike the library, which can return several picks and the user's choice of
                // original size.
                cb.onResult(photos, false);
            }
        }

        private String copyToFile(Uri uri) {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            Context context = requireContext();
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            File file = newPictureFile(context, ext == null ? "jpg" : ext);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return file.getAbsolutePath();
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }

        private static File newPictureFile(Context context, String ext) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            return new File(dir, "IMG_" + System.currentTimeMillis() + "." + ext);
        }
    }
}
