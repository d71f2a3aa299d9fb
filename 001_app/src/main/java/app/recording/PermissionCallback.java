/*
 * Receives a permission request's result: request code, permissions and grant results.
 */
package app.recording;

/**
 * 权限请求回调接口
 */
public interface PermissionCallback {
    void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
