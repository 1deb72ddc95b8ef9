/*
 * Static helpers grouped into nested classes: view offsets relative to an ancestor, saving a
 * bitmap as a JPEG in public Pictures storage, and capturing a view into a bitmap.
 * takeScreenShotWithoutElements builds on takeViewScreenShot, and its result can be passed to
 * saveImageToGallery.
 */
package com.ixritec.spywiretapphonesimulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class U {

    public static class layout {

        /**
         * Sums getLeft up the parent chain until reaching the parent whose id is parentId; for
         * example, a view at left 10 inside a child at left 20 of that parent gives 30.
         */
        public static int getRelativeLeft(View view, int parentId) {
            if (((View) view.getParent()).getId() == parentId)
                return view.getLeft();
            else
                return view.getLeft() + getRelativeLeft((View) view.getParent(), parentId);
        }

        /**
         * Same walk as getRelativeLeft, summing getTop instead.
         */
        public static int getRelativeTop(View view, int parentId) {
            if (((View) view.getParent()).getId() == parentId)
                return view.getTop();
            else
                return view.getTop() + getRelativeTop((View) view.getParent(), parentId);
        }
    }

    public static class gallery {

        public static void saveImageToGallery(Context context, int galleryFolderNameResId, int messageResId, Bitmap imageToSave) {
            // Resolves both string resources and delegates to the String overload.
            saveImageToGallery(context, context.getString(galleryFolderNameResId), context.getString(messageResId), imageToSave);
        }

        public static void saveImageToGallery(Context context, String galleryFolderName, String messageToUser, Bitmap imageToSave) {
            // A null bitmap does nothing.
            if (imageToSave != null) {
                // The target is the folder under public Pictures, and mkdirs creates any missing
                // directories. File names use the current time in milliseconds, so saves made in
                // different milliseconds get distinct names.
                File galleryDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + galleryFolderName + "/");
                galleryDirectory.mkdirs();
                String fileName = "t_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(galleryDirectory, fileName);
                OutputStream fout;
                try {
                    fout = new FileOutputStream(imageFile);
                    try {
                        // Saves at JPEG quality 80, and the stream closes in finally even if
                        // compress or flush throws.
                        imageToSave.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                    // The media-scan broadcast lets the gallery index the new file; the broadcast
                    // and dialog happen only after a successful write, since an IOException jumps
                    // to the catch.
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri contentUri = Uri.fromFile(imageFile);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(messageToUser);
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
                    builder.create().show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static class screenshot {

        public static Bitmap takeViewScreenShot(View view) {
            if (view != null) {
                int width = view.getWidth();
                int height = view.getHeight();
                // A view that has not been laid out yet has zero size and yields null.
                if (width != 0 && height != 0) {
                    Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out);
                    // Draws the view and its children into an ARGB_8888 bitmap of the same size.
                    view.draw(canvas);
                    return out;
                }
            }
            return null;
        }

        public static Bitmap takeScreenShotWithoutElements(View view, Integer[] elementsToHideResIds) {
            return takeScreenShotWithoutElements(view, elementsToHideResIds, 0, 0);
        }

        public static Bitmap takeScreenShotWithoutElements(View view, Integer[] elementsToHideResIds, int resultWidth, int resultHeight) {
            View[] hiddenViews = new View[elementsToHideResIds.length];
            for (int i = 0; i < elementsToHideResIds.length; i++) {
                hiddenViews[i] = view.findViewById(elementsToHideResIds[i]);
                // setWillNotDraw(true) skips these views' own drawing during the capture; each id
                // must be found in the view's tree.
                hiddenViews[i].setWillNotDraw(true);
            }
            Bitmap out = U.screenshot.takeViewScreenShot(view);
            // Scales only when both target sizes are nonzero, so the two-argument overload returns
            // native size; the unscaled bitmap is recycled once replaced.
            if (resultWidth != 0 && resultHeight != 0) {
                Bitmap scaledOut = Bitmap.createScaledBitmap(out, resultWidth, resultHeight, true);
                out.recycle();
                out = scaledOut;
            }
            for (int i = 0; i < hiddenViews.length; i++) {
                // Restores normal drawing so the live UI shows the hidden elements again.
                hiddenViews[i].setWillNotDraw(false);
            }
            return out;
        }
    }
}
