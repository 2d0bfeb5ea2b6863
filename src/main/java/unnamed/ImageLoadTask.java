package unnamed;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lanbetix.formalmansuitframe.MainActivity;
import com.lanbetix.formalmansuitframe.R;
import com.ixdator.android.eraser.EraserActivity;

import java.util.List;

// 작업을 비동기로 처리하는 클래스 정의
public class ImageLoadTask extends AsyncTask {

    /**
     * The activity whose undo lists, marker lists and bitmap fields this task fills in.
     * doInBackground writes them and the callbacks read them on the main thread.
     */
    final EraserActivity activity;

    public ImageLoadTask(EraserActivity activity) {
        this.activity = activity; // EraserActivity 객체를 저장
    }

    /**
     * Rebuilds the editor bitmaps from saved undo files or, when there are none, from
     * MainActivity.croppedBitmap. Returns false when a needed bitmap is missing, which makes
     * onPostExecute finish the activity.
     */
    private Boolean loadBitmaps() {
        Log.w("my", "loadBitmaps");

        long startMillis = System.currentTimeMillis();

        // 되돌리기 배열의 마지막 값을 선택
        final List undoList = this.activity.eraserUndoList;

        if( undoList.size() > 0 ){

            // The oldest undo entry becomes the original bitmap, and its size sets the size of
            // every bitmap created below.
            String oldestUndoName = (String) undoList.get( (undoList.size() - 1) );
            Log.w("my", "loadBitmaps str " + oldestUndoName);

            // 복원된 이미지를 비트맵 객체로 만들기.
            Bitmap oldestBitmap = FileStore.bytesToBitmap( FileStore.loadBytes(this.activity, oldestUndoName) );

            Log.w("my", "loadBitmaps a " + oldestBitmap);

            // A failed decode stops here, before any size or canvas is set.
            if( oldestBitmap == null ){
                return false;
            }

            // 복원된 배열 맨 끝 값을 이미지 캐시에 넣기.
            this.activity.bitmapCache.put(oldestUndoName, oldestBitmap);

            // 원본 비트맵과 넓이, 높이 저장.
            this.activity.originalBitmap = oldestBitmap;
            this.activity.imageWidth = this.activity.originalBitmap.getWidth();
            this.activity.imageHeight = this.activity.originalBitmap.getHeight();

            // The first undo entry, the newest, is the one drawn onto the working bitmap.
            String newestUndoName = (String) undoList.get(0);

            // 되돌리기 배열의 첫 번째 값으로 이미지 불러오기.
            Bitmap newestBitmap = FileStore.bytesToBitmap( FileStore.loadBytes(this.activity, newestUndoName) );
            if( newestBitmap == null ){
                return false;
            }

            // 원본 이미지를 이미지 캐시에 넣고, 캔버스를 생성하여 그려주기.
            this.activity.bitmapCache.put(newestUndoName, newestBitmap);

            // The size comes from the newest entry, and the first entry is drawn at 0,0 into a
            // bitmap of that size.
            this.activity.eraserBitmap = Bitmap.createBitmap( (int)this.activity.imageWidth, (int)this.activity.imageHeight, Bitmap.Config.ARGB_8888);

            this.activity.eraserCanvas = new Canvas(this.activity.eraserBitmap);

            this.activity.eraserCanvas.drawBitmap (newestBitmap, 0, 0, null);

        }
        else {

            // MainActivity에 저장된 이미지가 있는지 확인.
            Bitmap croppedBitmap = MainActivity.croppedBitmap;

            // With no history and no cropped image, this returns false without creating any bitmap.
            if( croppedBitmap == null ){
                Log.w("my", "loadBitmaps croppedBitmap " + croppedBitmap);

                return false;
            }

            // 선택된 이미지를 원본 비트맵으로 저장.
            this.activity.originalBitmap = croppedBitmap;
            this.activity.imageWidth = this.activity.originalBitmap.getWidth();
            this.activity.imageHeight = this.activity.originalBitmap.getHeight();

            this.activity.eraserBitmap = Bitmap.createBitmap( (int)this.activity.imageWidth, (int)this.activity.imageHeight, Bitmap.Config.ARGB_8888);
            this.activity.eraserCanvas = new Canvas(this.activity.eraserBitmap);

            // 받아온 비트맵을 출력하기 위해서 캔버스에 그려주기.
            this.activity.eraserCanvas.drawBitmap (croppedBitmap, 0, 0, null);

            // 되돌리기 배열 맨 앞에 추가하고 이미지 캐시에 넣기.
            this.activity.eraserUndoList.add(0,"cropped.bitmapbytes");
            // The cropped image goes to the front of the undo list under a fixed name. It is cached
            // and stored, so an undo to it after eviction and a restored activity can read it back.
            this.activity.bitmapCache.put("cropped.bitmapbytes", croppedBitmap);
            FileStore.saveBytes(this.activity, "cropped.bitmapbytes", FileStore.bitmapToBytes(croppedBitmap));

        }


        // 보조 비트맵과 캔버스 생성.
        this.activity.tempBitmap = Bitmap.createBitmap( (int)this.activity.imageWidth, (int)this.activity.imageHeight, Bitmap.Config.ARGB_8888);
        // The scratch and marker bitmaps always match the original's size.
        this.activity.tempCanvas = new Canvas(this.activity.tempBitmap);

        // 마커 비트맵과 캔버스 생성.
        this.activity.extractorBitmap = Bitmap.createBitmap( (int)this.activity.imageWidth, (int)this.activity.imageHeight, Bitmap.Config.ARGB_8888);
        this.activity.extractorCanvas = new Canvas(this.activity.extractorBitmap);

        // Only the first marker file is loaded. With none, a blank marker is saved under a new
        // name, so the marker list is never empty after this.
        if( this.activity.extractorUndoList.size() > 0 ){

            String markerFileName = this.activity.extractorUndoList.get(0);

            // 마커 배열에 저장되어 있는 이미지를 불러옴.
            Bitmap savedBitmap = FileStore.bytesToBitmap( FileStore.loadBytes(this.activity, markerFileName) );
            if( savedBitmap == null ){
                return false;
            }

            // 이미지 캐시에 넣기.
            this.activity.bitmapCache.put(markerFileName, savedBitmap);

            // 마커 비트맵에 해당 이미지를 그려줌.
            this.activity.extractorCanvas.drawBitmap (savedBitmap, 0, 0, null);

        }
        else {

            // 마커 배열이 비어 있으면, 빈 마커 비트맵을 복사.
            Bitmap markerCopy = this.activity.extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // 새 파일 이름 생성하기.
            String newFileName = FileStore.createUndoRedoFileName();

            // 받은 비트맵을 이미지 캐시에 저장하기.
            this.activity.bitmapCache.put(newFileName, markerCopy);

            // 마커 배열에 생성한 파일 명 삽입.
            this.activity.extractorUndoList.add(0,newFileName);

            // 이미지를 파일에 저장하기.
            FileStore.saveBytes(this.activity, newFileName, FileStore.bitmapToBytes( markerCopy ) );

        }

        // Extractor mode needs a copy of the working bitmap taken before runWaterShed runs.
        if ( this.activity.selectedEraserButtonId == R.id.eraserExtractorButton ) {

            this.activity.eraserSnapshot = this.activity.eraserBitmap.copy(Bitmap.Config.ARGB_8888, true);

            this.activity.runWaterShed();

        }

        // 이미지 크기와 사용 가능한 메모리로 최대 되돌리기 개수를 정함 (5 ~ 200)
        long imageKB = this.activity.originalBitmap.getByteCount() / 1024L;
        // imageKB is at least 1, so the division below never divides by zero.
        imageKB = Math.max(imageKB, 1L);
        long availableKB = FileStore.getAvailableKiloBytes(this.activity);
        // Divided by 3, then clamped to 5..200. Example: a 1000x1000 ARGB_8888 image is 4,000,000
        // bytes, or 3906 KB. With 600,000 KB free, 600000 / 3906 / 3 = 51 steps.
        this.activity.maxUndoRedoCount = availableKB / imageKB / 3L;
        this.activity.maxUndoRedoCount = (Math.max(this.activity.maxUndoRedoCount, 5));
        this.activity.maxUndoRedoCount = (Math.min(this.activity.maxUndoRedoCount, 200));

        // 로딩 화면을 최소 500ms 동안 유지
        long endMillis = System.currentTimeMillis();
        long elapsedMillis = endMillis - startMillis;
        long minimumMillis = 500L;
        // Keeps the loading dialog up for at least 500 ms. An interrupt only ends the wait early.
        if (elapsedMillis < minimumMillis) {
            try {
                Thread.sleep(minimumMillis - elapsedMillis);
            } catch (InterruptedException e) {
            }
        }

        // Both the original and the working bitmap must exist for the editor to start.
        if (this.activity.originalBitmap == null || this.activity.eraserBitmap == null) {
            return false;
        }
        return true;
    }

    @Override protected final Object doInBackground(Object[] params) {
        return this.loadBitmaps();
    }

    @Override protected final void onPostExecute(Object result) {
        Boolean success = (Boolean)result;
        // The view is filled and faded in only on success and only while imageView exists;
        // otherwise the activity finishes.
        if (success && this.activity.imageView != null) {
            this.activity.setControlsEnabled(true);
            this.activity.setToolControlsEnabled(true);
            this.activity.updateEraserUndoRedoButtons(true);
            this.activity.imageView.setBitmap(this.activity.eraserBitmap);
            this.activity.imageView.setOriginalBitmap(this.activity.originalBitmap);
            this.activity.imageView.setMarkerBitmap(this.activity.extractorBitmap);
            this.activity.imageView.invalidate();
            this.activity.selectEraserTool(this.activity.selectedEraserButtonId, this.activity.selectedExtractorButtonId);

            ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.imageView, View.ALPHA, new float[] { 0.0F, 1.0F });

            animator.setDuration(500L);
            // Undo and redo become clickable only after the 500 ms fade-in ends.
            animator.addListener(new ButtonEnableListener(this));
            animator.start();
        } else {
            this.activity.finish();
        }
        // The dialog from onPreExecute is dismissed on both outcomes.
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
            this.activity.progressDialog.dismiss();
        }
        super.onPostExecute(success);
    }

    @Override protected final void onPreExecute() {
        // The dialog is stored on the activity so onPostExecute can dismiss it.
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage("Loading...");
        this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.show();
        super.onPreExecute();
    }

}
