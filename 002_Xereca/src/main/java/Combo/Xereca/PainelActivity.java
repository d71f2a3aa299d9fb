package Combo.Xereca;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class PainelActivity extends AppCompatActivity {
	
	static final int REQUEST_CODE = 333;
	static final int OLD_REQUEST = 2000;
	private static final int new_folder = 43;
	
	private double PermissionNumber;
	private String Path = "";
	
	private Intent launchIntent = new Intent();
	private boolean fromStorage = false;
	private SharedPreferences sha;
	
	private LinearLayout main;
	private LinearLayout f1;
	private LinearLayout f2;
	private HorizontalScrollView hscroll1;
	private LinearLayout status;
	private TextView textview1;
	private TextView usuario;
	private TextView expira;
	private TextView plano;
	private TextView wmob;
	private Button button1;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout p1;
	private LinearLayout linear9;
	private Button b1;
	private ImageView imageview1;
	private TextView textview6;
	private ImageView imageview3;
	private LinearLayout p3;
	private LinearLayout linear11;
	private Button b2;
	private ImageView imageview5;
	private TextView textview8;
	private ImageView imageview6;
	private LinearLayout p4;
	private LinearLayout linear12;
	private Button b3;
	private ImageView imageview7;
	private TextView textview9;
	private ImageView imageview8;
	private TextView textview11;
	private TextView stats;
	
	private Intent treeIntent = new Intent();
	private DocumentFile dFile; 
	private Uri muri; 
	private String uriFor1 = "";
	private String uriFor2 = "";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.painel);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		main = findViewById(R.id.main);
		f1 = findViewById(R.id.f1);
		f2 = findViewById(R.id.f2);
		hscroll1 = findViewById(R.id.hscroll1);
		status = findViewById(R.id.status);
		textview1 = findViewById(R.id.textview1);
		usuario = findViewById(R.id.usuario);
		expira = findViewById(R.id.expira);
		plano = findViewById(R.id.plano);
		wmob = findViewById(R.id.wmob);
		button1 = findViewById(R.id.button1);
		linear5 = findViewById(R.id.linear5);
		linear6 = findViewById(R.id.linear6);
		linear7 = findViewById(R.id.linear7);
		linear8 = findViewById(R.id.linear8);
		p1 = findViewById(R.id.p1);
		linear9 = findViewById(R.id.linear9);
		b1 = findViewById(R.id.b1);
		imageview1 = findViewById(R.id.imageview1);
		textview6 = findViewById(R.id.textview6);
		imageview3 = findViewById(R.id.imageview3);
		p3 = findViewById(R.id.p3);
		linear11 = findViewById(R.id.linear11);
		b2 = findViewById(R.id.b2);
		imageview5 = findViewById(R.id.imageview5);
		textview8 = findViewById(R.id.textview8);
		imageview6 = findViewById(R.id.imageview6);
		p4 = findViewById(R.id.p4);
		linear12 = findViewById(R.id.linear12);
		b3 = findViewById(R.id.b3);
		imageview7 = findViewById(R.id.imageview7);
		textview9 = findViewById(R.id.textview9);
		imageview8 = findViewById(R.id.imageview8);
		textview11 = findViewById(R.id.textview11);
		stats = findViewById(R.id.stats);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				launchIntent.setAction(Intent.ACTION_VIEW);
				launchIntent = getPackageManager().getLaunchIntentForPackage("com.dts.freefireth");
				startActivity(launchIntent);
				
			}
		});
		
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Path = "/storage/emulated/0/Android/data/com.dts.freefireth/files/contentcache/Compulsory/android/gameassetbundles/config/";
				if (checkPermission(pathToRealUri(Path))) {
					copyAssetFolder("AIMBOT", Path);
				}
				else {
					askPermission(pathToUri(Path));
				}
				
			}
		});
		
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Path = "/storage/emulated/0/Android/data/com.dts.freefireth/files/contentcache/Compulsory/android/gameassetbundles/main/";
				if (checkPermission(pathToRealUri(Path))) {
					copyAssetFolder("AIMLOCK", Path);
				}
				else {
					askPermission(pathToUri(Path));
				}
				
			}
		});
		
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Path = "/storage/emulated/0/Android/data/com.dts.freefireth/files/contentcache/Compulsory/android/gameassetbundles/ui/";
				if (checkPermission(pathToRealUri(Path))) {
					copyAssetFolder("AIMFOV", Path);
				}
				else {
					askPermission(pathToUri(Path));
				}
				
			}
		});
	}
	
	private void initializeLogic() {
		_cor();
	}
	
	public void _cor() {
		GradientDrawable F1 = new GradientDrawable();
		F1.setColor(Color.parseColor("#FF000000"));
		F1.setCornerRadius(6);
		F1.setStroke(2,
		Color.parseColor("#FFFFFFFF"));
		p1.setBackground(F1);
		
		GradientDrawable F2 = new GradientDrawable();
		F2.setColor(Color.parseColor("#FF000000"));
		F2.setCornerRadius(6);
		F2.setStroke(2,
		Color.parseColor("#FFFFFFFF"));
		p3.setBackground(F2);
		
		GradientDrawable F3 = new GradientDrawable();
		F3.setColor(Color.parseColor("#FF000000"));
		F3.setCornerRadius(6);
		F3.setStroke(2,
		Color.parseColor("#FFFFFFFF"));
		p4.setBackground(F3);
		
		GradientDrawable A1 = new GradientDrawable();
		A1.setColor(Color.parseColor("#FF000000"));
		A1.setCornerRadius(5);
		A1.setStroke(2,
		Color.parseColor("#FFFFFFFF"));
		f2.setBackground(A1);
		
		GradientDrawable A2 = new GradientDrawable();
		A2.setColor(Color.parseColor("#FF000000"));
		A2.setCornerRadius(5);
		A2.setStroke(2,
		Color.parseColor("#FFFFFFFF"));
		f1.setBackground(A2);
		
		GradientDrawable statusBg = new GradientDrawable();
		statusBg.setColor(Color.parseColor("#FF000000"));
		statusBg.setCornerRadius(5);
		statusBg.setStroke(2,
		Color.parseColor("#FFFFFFFF"));
		status.setBackground(statusBg);
		
		GradientDrawable B1 = new GradientDrawable();
		B1.setColor(Color.parseColor("#FFFF0300"));
		B1.setCornerRadius(10);
		B1.setStroke(2,
		Color.parseColor("#FFFF0300"));
		b1.setBackground(B1);
		
		GradientDrawable B2 = new GradientDrawable();
		B2.setColor(Color.parseColor("#FFFF0300"));
		B2.setCornerRadius(10);
		B2.setStroke(2,
		Color.parseColor("#FFFF0300"));
		b2.setBackground(B2);
		
		GradientDrawable B3 = new GradientDrawable();
		B3.setColor(Color.parseColor("#FFFF0300"));
		B3.setCornerRadius(10);
		B3.setStroke(2,
		Color.parseColor("#FFFF0300"));
		b3.setBackground(B3);
	}
	
	
	public void _Lib() {
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case new_folder:
			if (resultCode== RESULT_OK && data != null) {
				Uri _uri = data.getData();
				if (Uri.decode(_uri.toString()).endsWith(":")) {
					SketchwareUtil.showMessage(getApplicationContext(), "Operação falhou");
					askPermission(_uri.toString());
				}
				else {
					final int takeFlags = treeIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(_uri, takeFlags);
				}
			}
			break;
			case OLD_REQUEST:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				boolean granted = Environment.isExternalStorageManager ();
			}
			break;
			default:
			break;
		}
	}
	
	public void RequestPermission_Dialog() {
		if (Build.VERSION.SDK_INT >= 30) {
			try {
				Intent intent = new Intent ( "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
				intent.addCategory ( "android.intent.category.DEFAULT" );
				intent.setData ( Uri.parse ( String.format ( "package:%s", getApplicationContext().getPackageName() ) ) );
				startActivityForResult ( intent, OLD_REQUEST);
			}
			catch ( Exception e ) {
				Intent intent = new Intent () ;
				intent.setAction ( "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION" );
				startActivityForResult ( intent, OLD_REQUEST);
			}
		}
		else {
			ActivityCompat.requestPermissions ( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE} , REQUEST_CODE);
		}
	}
	
	
	public boolean permission() {
		if (Build.VERSION.SDK_INT >= 30) {
			return (Environment.isExternalStorageManager());
		}
		else {
			int write = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
			int read = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
			return ((write == PackageManager.PERMISSION_GRANTED) && read == PackageManager.PERMISSION_GRANTED );
		}
	}
	
	
	public void askPermission(final String uri) {
		treeIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION ) ; 
		treeIntent.setAction ( Intent.ACTION_OPEN_DOCUMENT_TREE);
		treeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(uri));
		startActivityForResult ( treeIntent, new_folder);
	}
	
	
	public boolean checkPermission(final String path) {
		Uri _uri = Uri.parse(path);
		dFile = DocumentFile.fromTreeUri(getApplicationContext(), _uri);
		return (dFile.canRead() && dFile.canWrite());
	}
	
	
	public String pathToRealUri(final String path) {
		uriFor1 = "content://com.android.externalstorage.documents/tree/primary%3A";
		String _temps = path ;
		if (_temps.endsWith("/")) {
			_temps = _temps.substring(0, _temps.length() - 1 ) ;
		}
		if (_temps.contains("/sdcard/")) {
			uriFor2 = _temps.replace("/sdcard/", "");
			uriFor2 = uriFor2.replace("/", "%2F");
			if (uriFor2.substring(uriFor2.length() - 1, uriFor2.length()).equals("/")) {
				uriFor2 = uriFor1.substring(0 , uriFor1.length() - 1) ;
			}
		}
		else {
			if (_temps.contains("/storage/") && _temps.contains("/emulated/")) {
				uriFor2 = _temps.replace("/storage/emulated/0/", "");
				uriFor2 = uriFor2.replace("/", "%2F");
				if (uriFor2.substring(uriFor2.length() - 1, uriFor2.length()).equals("/")) {
					uriFor2 = uriFor1.substring(0 , uriFor1.length() - 1) ;
				}
			}
		}
		return (uriFor1 = uriFor1 + uriFor2) ;
	}
	
	
	public String pathToUri(final String path) {
		uriFor1 = "content://com.android.externalstorage.documents/tree/primary%3AAndroid/document/primary%3A";
		String _temps = path ;
		if (_temps.endsWith("/")) {
			_temps = _temps.substring(0, _temps.length() - 1 ) ;
		}
		if (_temps.contains("/sdcard/")) {
			uriFor2 = _temps.replace("/sdcard/", "");
			uriFor2 = uriFor2.replace("/", "%2F");
			if (uriFor2.substring(uriFor2.length() - 1, uriFor2.length()).equals("/")) {
				uriFor2 = uriFor1.substring(0 , uriFor1.length() - 1) ;
			}
		}
		else {
			if (_temps.contains("/storage/") && _temps.contains("/emulated/")) {
				uriFor2 = _temps.replace("/storage/emulated/0/", "");
				uriFor2 = uriFor2.replace("/", "%2F");
				if (uriFor2.substring(uriFor2.length() - 1, uriFor2.length()).equals("/")) {
					uriFor2 = uriFor1.substring(0 , uriFor1.length() - 1) ;
				}
			}
		}
		return (uriFor1 = uriFor1 + uriFor2) ;
	}
	
	
	
	
	private boolean copyAsset(final String _path, final Uri _uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			ContentResolver contentResolver = getApplicationContext().getContentResolver();
			in = getApplicationContext().getAssets().open(_path);
			out = contentResolver.openOutputStream(_uri);
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) > 0){
				out.write(buffer, 0, read);
			}
			out.flush(); 
			out.close(); 
			in.close();
			SketchwareUtil.showMessage(getApplicationContext(), "50%");
			return true;
		} catch(Exception e) {
			try { if (out != null) out.close(); if (in != null) in.close(); } catch(IOException closing) { }
			FileUtil.writeFile("/sdcard/log.txt", "\n3   "+e.toString());
			SketchwareUtil.showMessage(getApplicationContext(), e.toString());
			return false;
		}
	}
	
	
	
	private void copyAssetFolder(String nomepasta, String Path) {
		AssetManager assetManager = getAssets();
		String[] assetList = null;
		try {
			assetList = assetManager.list(nomepasta);
		} catch (IOException e) { }
		final ArrayList<String> assetArrayListAjustada = new ArrayList<String>(Arrays.asList(assetList));
		
		int i2 = 0;
		int i = 0;
		int limit = assetArrayListAjustada.size();
		
		
		while ( i2 < limit ) {
			try {
				String treeUri = pathToRealUri(Path);
					String fileName = assetArrayListAjustada.get(i);
					int lastIndex = assetArrayListAjustada.size() - 1;
				DocumentFile documentFile = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(treeUri));
				Uri oldCopyUri = Uri.parse( ""+ treeUri+"%2F"+ fileName);
				
			
				// Remove any existing copy before creating the new file
				try{
					DocumentFile arquivoDocument = documentFile.findFile(fileName); 
					 DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), arquivoDocument.getUri());
					
					DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), oldCopyUri); 
				} catch(java.io.FileNotFoundException erro) {} catch(Exception e){}
					Uri copyUri = documentFile.createFile("*/*",""+fileName).getUri();
				if (!copyAsset( ""+ nomepasta+"/"+ fileName, copyUri)) {
					SketchwareUtil.showMessage(getApplicationContext(), "Falha");
					return; 
				}
				if ((i >= lastIndex)) {
					SketchwareUtil.showMessage(getApplicationContext(), "\uFE0F 75%");
				}
			
			} catch(Exception e){
				SketchwareUtil.showMessage(getApplicationContext(), "Falha");
				return;
			}
			i2++;
			i++;
		}
	}
	
	
	public boolean copy(File sourceFile, String destFolderUri, final Context context) {
		FileInputStream inputStream = null;
		OutputStream outputStream = null;
		String prefixTreeUri = pathToRealUri(destFolderUri);
		DocumentFile pickedDir = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(prefixTreeUri));
			try{
				DocumentFile documento  = pickedDir.findFile(Uri.parse(sourceFile.getPath()).getLastPathSegment());
				 DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), documento.getUri());
			}catch(Exception e){
				e.printStackTrace();
			}

		DocumentFile newFile = pickedDir.createFile(mime(sourceFile.toURI().toString()), sourceFile.getName());
		try {
			inputStream = new FileInputStream(sourceFile);
			outputStream = context.getContentResolver().openOutputStream(newFile.getUri());
			int read = 0;
			byte[] bytes = new byte[16384];
			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
				
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;

	}

	public String mime(final String _url) {
		/*media types for files*/
		String _type = "";
		
		String _extension = MimeTypeMap.getFileExtensionFromUrl(_url);
		if (_extension != null) {
			MimeTypeMap mimemap = MimeTypeMap.getSingleton();
			_type = mimemap.getMimeTypeFromExtension(_extension);
		}
		
		return _type ;
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
