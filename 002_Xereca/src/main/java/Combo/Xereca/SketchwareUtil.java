package Combo.Xereca;

import android.content.Context;
import android.widget.Toast;

public class SketchwareUtil {
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
}
