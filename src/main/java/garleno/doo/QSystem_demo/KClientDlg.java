package garleno.doo.QSystem_demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.milerel.kclientlibv40.CDadosCarregados;
import com.milerel.kclientlibv40.CMyFormDlg;
import com.milerel.kclientlibv40.CSincronizarDlg;
import com.milerel.kclientlibv40.CSplashInicioDlg;
import com.milerel.kclientlibv40.NativeSqlite3;
import com.milerel.kclientlibv40.Tokenizer;
import com.milerel.kclientlibv40.Sequencer;
import com.milerel.kclientlibv40.SessionData;
import com.milerel.kclientlibv40.SyncSession;
import com.milerel.kclientlibv40.ProjectChecker;
import com.milerel.kclientlibv40.Utils;
import com.milerel.kclientlibv40.StringHolder;
import com.milerel.kclientlibv40.ProjectGridAdapter;
import com.milerel.kclientlibv40.Database;
import com.milerel.kclientlibv40.DbCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KClientDlg extends Activity {
	final Handler handler = new Handler();
	
@Override
	public void onCreate(Bundle savedInstanceState) {
		String sPackageName=this.getPackageName();
		
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

		if (CDadosCarregados.currentForm!=null) {
			finish();
			return;
		}
		CDadosCarregados.launchTimeStamp=Utils.currentTimeStamp();
		CDadosCarregados.mainThreadId=android.os.Process.myTid();
		if (sPackageName.equalsIgnoreCase("com.milerel.kclientv40")) {
			setContentView(R.layout.main);
		}
		CDadosCarregados.m_androidMainActivity = this;
		loadNativeLibrary();
		if (Build.MANUFACTURER.toUpperCase().indexOf("MOTOROLA")>=0 && Build.MODEL.equalsIgnoreCase("ET1")) {
			CDadosCarregados.motorolaEt1=true;
		}
		Intent intent = getIntent();
		CDadosCarregados.density = getResources().getDisplayMetrics().density;
		CDadosCarregados.appResizeMode = 3;
		CDadosCarregados.filesDirPath = this.getApplicationContext().getFilesDir().getPath();
		CDadosCarregados.mainContext = this;
		// The folders that receive packages and hold what goes back to a server
		new File(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA")).mkdirs();
		new File(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPC")).mkdirs();
		CDadosCarregados.encodedVersion = Utils.encodeData("3.0.0", false);
		CDadosCarregados.versionInfo = String.valueOf('\u0006') +Utils.padNumber(CDadosCarregados.encodedVersion.length(), 3)+CDadosCarregados.encodedVersion+"V4.0.0"+" "+"2016-07-15";
		
		CDadosCarregados.sessionData = new SessionData();
		CDadosCarregados.initialize(this);

		// Initialize the entry of each dialog id
		for (int i= 0; i < 1000; i++) {
			CDadosCarregados.setVariable(null, null, i, "", true, true, "");
		}
		if (sPackageName.equalsIgnoreCase("com.milerel.kclientv40")) {
			// Populate the project grid
			populateProjectGrid();
			// Build the footer version label
			((TextView) findViewById(R.id.projectVersionLabel)).setText("V4.0.0"+" "+"2016-07-15");
			// Set up a listener for the Exit button
			findViewById(R.id.exitButton).setOnClickListener(new ExitButtonListener(this));
			// Set up a listener for the Syncronize button
			findViewById(R.id.project_SyncronizeButton).setOnClickListener(new SyncButtonListener(this,this));
			// Set up the "OnItemClick" listener for the grid
			((GridView) findViewById(R.id.projectGridView)).setOnItemClickListener(new ProjectItemClickListener(this));
			// Set up the "onItemLongClick" listener for the grid
			((GridView) findViewById(R.id.projectGridView)).setOnItemLongClickListener(new ProjectItemLongClickListener(this));
			
	        CDadosCarregados.commandLine = intent.getStringExtra("COMMANDLINE"); 		// Takes the command line. NULL if there is not
	        if (CDadosCarregados.commandLine == null) CDadosCarregados.commandLine="";
	        if (!CDadosCarregados.commandLine.equals("")) {
	        	if (CDadosCarregados.commandLine.startsWith("1 ") || CDadosCarregados.commandLine.startsWith("2 ") || CDadosCarregados.commandLine.startsWith("5 ")) {
		        	Utils.runLater(false,handler,new CommandLineStartListener (this));
	        	} else {
	    	        CDadosCarregados.commandLine=Utils.normalizeCommandLine(CDadosCarregados.commandLine);
	        		// Keep only the part before '?'
	        		int iPos = CDadosCarregados.commandLine.indexOf('?');
	        		String sTemp;
	        		if (iPos >=0) {
	        			sTemp = Utils.left(CDadosCarregados.commandLine,iPos);
	        		} else {
	        			sTemp = CDadosCarregados.commandLine;
	        		}
	        		CDadosCarregados.projectStack+=CDadosCarregados.projectStackSeparator+sTemp;
		    		Utils.runLater(false,handler,new ImportedProjectListener(this));
	        	}
	    	}
		} else {
			String sNomeArquivoInterno = Utils.field(sPackageName, 2, '.');
			String sAntigo="";
			String sNovo="";
			byte[] aux = new byte[128];
			int iLido;
			try {
				FileInputStream FileInputStream;
				FileInputStream = new FileInputStream(Utils.addTrailingSeparator(CDadosCarregados.filesDirPath,false) + sNomeArquivoInterno + "/" + sNomeArquivoInterno + ".KPT");
				iLido = FileInputStream.read(aux, 0, 128);
				FileInputStream.close();
				if (iLido>0) {
					sAntigo=Utils.bytesToString(aux, iLido);
				}
			} catch (Exception e) {
			}
			if (!sAntigo.equals("")) {
				try {
					InputStream inputStream;
					inputStream = getAssets().open(sNomeArquivoInterno + ".KPT");
					iLido = inputStream.read(aux, 0, 128);
					inputStream.close();
					if (iLido>0) {
						sNovo=Utils.bytesToString(aux, iLido);
					}
				} catch (Exception e) {
				}
				// Pudo abrir los archivos y son los dos iguales?
				if (sAntigo.equals(sNovo)) {
					// Nao preciso copiar os Asset
					iLido=0;
				} else {
					iLido=1;
				}
			} else {
				iLido=1;
			}

			
			if (iLido==1) {
			    StringHolder shError = new StringHolder("");		
			    InputStream InputStream = null;
				FileOutputStream FileOutputStream;
			    try {
			    	InputStream = getAssets().open(sNomeArquivoInterno + ".KZP");
					FileOutputStream = new FileOutputStream(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA" + "\\" + sNomeArquivoInterno + ".KZP"));
			    }
			    catch (Exception e) {
			    	  Utils.closeQuietly(InputStream);
			    	  Utils.showMessage(e.getMessage(),this);
			    	  return;
			    }
			    if (!Utils.copyStream(InputStream, FileOutputStream, shError)) {
			        Utils.showMessage(shError.value, this);
			      } else {
			    	  CDadosCarregados.commandLine=sNomeArquivoInterno;
			    	  CDadosCarregados.projectStack+=CDadosCarregados.projectStackSeparator+sNomeArquivoInterno;
				        try {
				            Intent newIntent1 = new Intent(this, CSincronizarDlg.class);
				            int m_import;

				            m_import=1;
				            
			            	newIntent1.putExtra("m_importAuto",m_import);
				            newIntent1.putExtra("m_importDataAuto",true);
				            newIntent1.putExtra("m_createDataBase",true);
				            
				            startActivityForResult(newIntent1, 3);
				          } catch (Exception e) {
				            Utils.showMessage(e.getMessage(),this);
				          }
			      }
			} else {
		    	CDadosCarregados.commandLine=sNomeArquivoInterno;
		    	CDadosCarregados.projectStack+=CDadosCarregados.projectStackSeparator+sNomeArquivoInterno;
				Utils.runLater(false,handler,new OpenProjectListener(this));
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	
	final void createShortcut(String prjName) {

		String sDlg = "";

		sDlg = ProjectChecker.check(prjName, prjName);

		if (!sDlg.equals("")) {
			Utils.showMessage(sDlg,this);
			return;
		}
		Intent shortcutIntent = new Intent(getApplicationContext(), KClientDlg.class);
		shortcutIntent.putExtra("COMMANDLINE", prjName);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, prjName);


		File fileIcon = new File(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + prjName + "\\" + prjName + ".KIU" + "\\" + "1000"));

		// If the file exists we must load its contents
		Bitmap bitmap = null;
		if (fileIcon.exists()) {
			try {
				Bitmap tmpImagem = BitmapFactory.decodeFile(fileIcon.getAbsolutePath());
				bitmap = Bitmap.createScaledBitmap(tmpImagem, 64, 64, true);
			} catch (Exception e) {
				// Could not load the icon for the shortuct
			}
			if (bitmap == null) {
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
			} else {
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
			}
		} else {
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
		}
		
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(addIntent);
	}

	//-----------------------------------------------------------------------------------------

	final void importProject() {
		
		int lCmdType=Utils.toInt(Utils.field(CDadosCarregados.commandLine,0,' '));
		int iRet = 0;
		// The first argument is the type of command line.
		// The second argument is always the project name
		if (lCmdType==1) {
			String sKZPVersao = "\\"+Utils.field(CDadosCarregados.commandLine,1,' ')+".KZP";
			String sProjectName=Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA" + "\\" + Utils.field(CDadosCarregados.commandLine,1,' ') + ".KZP");
			if (!isInsideFolder(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA"), sProjectName)) {
				Utils.showMessage("Invalid project name!", this);
				return;
			}
			String sUnicID = CDadosCarregados.versionInfo.replace(' ', '_');
			SyncSession mlh = new SyncSession(
					null, 3, Utils.toInt(Utils.field(CDadosCarregados.commandLine, 3, ' ')), Utils.field(CDadosCarregados.commandLine, 2, ' '), "", Utils.toInt(Utils.field(CDadosCarregados.commandLine, 4, ' ')),
					Utils.toInt(Utils.field(CDadosCarregados.commandLine, 5, ' ')), 0, 0, "", 0, 0, "X", Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA"),
					Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPC"), CDadosCarregados.productCode, Utils.toInt(CDadosCarregados.terminalId), sUnicID, CDadosCarregados.screenHeight, CDadosCarregados.screenWidth, true, Utils.field(CDadosCarregados.commandLine, 7, ' '),
					Utils.field(CDadosCarregados.commandLine, 6, ' ').equals("1"));
			mlh.loginAs(CDadosCarregados.mainDb, "", "1");
			iRet = mlh.importKzp(sKZPVersao, sProjectName, 1, true);
			if (iRet != 0) {
				Utils.showMessage(mlh.errorMessage, this);
			}
		} else if (lCmdType==2 || lCmdType==5) {
	        StringHolder shError = new StringHolder("");		
	        if (!isInsideFolder(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA"), Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA" + "\\" + Utils.field(CDadosCarregados.commandLine,1,' ') + ".KZP"))) {
	        	Utils.showMessage("Invalid project name!", this);
	        	return;
	        }
		    try {
		    	if (!Utils.copyFile(Utils.normalizePath(this.getApplicationContext().getExternalFilesDir("storage").toString() + "\\"+Utils.field(CDadosCarregados.commandLine,1,' ')+".KZP"), Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA" + "\\" + Utils.field(CDadosCarregados.commandLine,1,' ') + ".KZP"), false, shError)) {
			        Utils.showMessage(shError.value, this);
			        iRet=-1;
			    } else {
		    		File file = new File(Utils.normalizePath(this.getApplicationContext().getExternalFilesDir("storage").toString() + "\\"+Utils.field(CDadosCarregados.commandLine,1,' ')+".KZP"));
		    		file.delete();
		    		
			    }
		    }
		    catch (Exception e) {
		    	  Utils.showMessage("Error importing project file!"+"\r\n"+e.getMessage(),this);
		    	  iRet=-1;
		    }
		    try {
		    	if (Utils.copyFile(Utils.normalizePath(this.getApplicationContext().getExternalFilesDir("storage").toString() + "\\"+Utils.field(CDadosCarregados.commandLine,1,' ')+".KDF"), Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA" + "\\" + Utils.field(CDadosCarregados.commandLine,1,' ') + ".KDF"), false, shError)) {
		    		File file1 = new File(Utils.normalizePath(this.getApplicationContext().getExternalFilesDir("storage").toString() + "\\"+Utils.field(CDadosCarregados.commandLine,1,' ')+".KDF"));
		    		file1.delete();
		    		
		    	}		    
		    }
		    catch (Exception e) {
		    	  Utils.showMessage("Error importing project file!"+"\r\n"+e.getMessage(),this);
		    	  iRet=-1;
		    }
		}
		if (iRet == 0) {
			// Start the sync to get the data
			CDadosCarregados.projectStack+=CDadosCarregados.projectStackSeparator+Utils.field(CDadosCarregados.commandLine,1,' ');

	        try {
	            Intent newIntent1 = new Intent(this, CSincronizarDlg.class);
	            int m_import;

	            if (lCmdType == 5) {
	            	m_import = 2;
	            } else {
	            	m_import = 1;
	            }
            	newIntent1.putExtra("m_importAuto",m_import);
	            newIntent1.putExtra("m_importDataAuto",true);
	            newIntent1.putExtra("m_createDataBase",true);
	            
	            startActivityForResult(newIntent1, 3);
	          } catch (Exception e) {
	            Utils.showMessage(e.getMessage(),this);
	          }
		}
	}
	
	//=====================================================================================================================================
	
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	//-----------------------------------------------------------------------------------------
	
	private void loadNativeLibrary() {
		System.loadLibrary("NativeSqlite3"); 
		CDadosCarregados.dbKeySeed = NativeSqlite3.sqlite3MyField1(1);
		CDadosCarregados.nativeField3 = NativeSqlite3.sqlite3MyField1(3);
		CDadosCarregados.nativeField4 = NativeSqlite3.sqlite3MyField1(4);
		SyncSession.nativeSeed  = NativeSqlite3.sqlite3MyField1(5);
		Sequencer.nativeSeed  = SyncSession.nativeSeed;
		CDadosCarregados.nativeField101  = NativeSqlite3.sqlite3MyField1(101);
		CDadosCarregados.nativeField102  = NativeSqlite3.sqlite3MyField1(102);
		CDadosCarregados.nativeField103  = NativeSqlite3.sqlite3MyField1(103);
	}

	//-----------------------------------------------------------------------------------------

	private void populateProjectGrid() {
		GridView thisGrid;
		File rootDir;
		File folder;
		File[] listOfFiles;
		int iPos1 = 0;
		int iCount;
		File kiuFile;
		int iMaxColumns;
		
		thisGrid = (GridView) findViewById(R.id.projectGridView);
		iMaxColumns = getWindowManager().getDefaultDisplay().getWidth()/150;
		thisGrid.setNumColumns(iMaxColumns);
		rootDir= new File(CDadosCarregados.filesDirPath);
		listOfFiles = rootDir.listFiles();
		iCount = 0;
		for (File file : listOfFiles) {
		  if (file.isDirectory()) {
			  // Is there a *.KPR file inside?
			  folder = new File(file.getPath() + "/" + file.getName() + ".KPR");
			  if (folder.exists()) {
				  iCount++;
			  }
		  }
		}
		// Aloca el vector
		String[] names=new String[iCount];
		String[] path=new String[iCount];
		for (File file : listOfFiles) {
		  if (file.isDirectory()) {
			  folder = new File(file.getPath() + "/" + file.getName() + ".KPR");
			  if (folder.exists()) {
				  names[iPos1]=file.getName();
					kiuFile = new File(file.getPath() + "/" + file.getName() + ".KIU" + "/" + "1000");
					if (kiuFile.exists()) {
						path[iPos1]=kiuFile.getAbsolutePath();
					} else {
						path[iPos1]="";
					}

				  iPos1++;
			  }
		  }
		}
	
		thisGrid.setAdapter(new ProjectGridAdapter(this, path, names));
		
	}

	//-----------------------------------------------------------------------------------------

	boolean attachSubProjects(Database database, Database linkedDatabase,String prefix, StringHolder attachedProjects) {

		DbCursor c;
		String sLinkedProjects = "";
		Tokenizer pairProjCtrl;
		Tokenizer proj;
		String sSubProjectName;
		String sSubProjectKey;
		String sMainProjectFileName;
		String sCompactLinkedFileName;
		int i;
		boolean iOptional;
		
		c = new DbCursor(database);
		if (!c.execute("Select TERVAL From " + prefix + "MFTER Where TERPAR='LINKED_PROJECTS'")) {
			Utils.showMessage("", "Error reading project properties!",this);
			c.close();
			return false;
		}
		c.moveNext();
		if (c.isEof()) {
			sLinkedProjects = "";
		} else {
			sLinkedProjects = c.getString(0);
		}
		i=0;
		if (CDadosCarregados.subProjectCount==0) {
			// Very first call, will prepare the structure
			i = 1;
		}
		if (sLinkedProjects.length() > 0) {	
			if (prefix.length() == 0) {
				if (!c.commitTransaction()) {
					Utils.showMessage("", "Error commiting exclusive transaction!",this);
					c.close();
					return false;
				}
			}
			
			pairProjCtrl = new Tokenizer(sLinkedProjects, String.valueOf('\u0002'));
			while (pairProjCtrl.hasMoreTokens()) {
				proj = new Tokenizer(pairProjCtrl.nextToken(), String.valueOf('\u0005'));
				sSubProjectName = proj.nextToken();
				iOptional = Utils.toInt(proj.nextToken())!=0;
				sSubProjectName=Utils.field(sSubProjectName,0,'.');
				if (sSubProjectName.length() > 0) {
					// Vamos attachear um sub-proj somente se ele não foi attachado ainda
					sSubProjectKey = sSubProjectName.toUpperCase();
					if ((";"+attachedProjects.value).indexOf(";"+sSubProjectKey+";")<0) {
						sMainProjectFileName = CDadosCarregados.projectDir + "/" + sSubProjectName + ".KPR";
						if (!Utils.fileExists(sMainProjectFileName)) {
							if (iOptional) {
							} else {
								Utils.showMessage("", "Error attaching sub project!"+"\r\n"+"File \"" + sMainProjectFileName + "\" not found!" ,this);
								c.close();
								return false;
							}
						} else {
							sCompactLinkedFileName = CDadosCarregados.projectDir + "/" + sSubProjectName + ".KDB";
							if (!c.execute("Attach '" + sMainProjectFileName + "' As " + sSubProjectName)) {
								Utils.showMessage("", "Error attaching sub project!",this);
								c.close();
								return false;
							}
							DbCursor c1 = new DbCursor(linkedDatabase);
							if (!c1.execute("Attach '" + sCompactLinkedFileName + "' As " + sSubProjectName)) {
								Utils.showMessage("", "Error attaching sub project database!",this);
								c1.close();
								c.close();
								return false;
							}
							c1.close();
							if (CDadosCarregados.subProjectCount > 0) {
								CDadosCarregados.subProjectNames += ";";
							}
							CDadosCarregados.subProjectNames += sSubProjectName;
							CDadosCarregados.subProjectCount += 1;
							attachedProjects.value = attachedProjects.value + sSubProjectKey+";";
							if (!attachSubProjects(database, linkedDatabase, sSubProjectName + ".", attachedProjects)) {
								c.close();
								return false;
							}
						}
					}
				}
			}
			if (prefix.length() == 0) {
				if (!c.beginExclusiveTransaction()) {
					Utils.showMessage("", "Error starting exclusive transaction!",this);
					c.close();
					return false;
				}
			}
		}
		if (i != 0) {
			// At first call we initiate a array with rows and "columns"
			CDadosCarregados.subProjectLines = new String[CDadosCarregados.subProjectCount][];
			CDadosCarregados.subProjectFlags = new boolean[CDadosCarregados.subProjectCount][];
			for (int w=0; w < CDadosCarregados.subProjectCount; w++) {
				CDadosCarregados.subProjectLines[w] = new String[1000];
				CDadosCarregados.subProjectFlags[w] = new boolean[1000];
				for (int k=0; k < 1000; k++) {
					CDadosCarregados.subProjectLines[w][k]="";
					CDadosCarregados.subProjectFlags[w][k]=true;
				}
			}
		}
		c.close();
		return true;
	}

	//-----------------------------------------------------------------------------------------

	boolean detachSubProjects(Database database, Database linkedDatabase) {
		int i;

		if (CDadosCarregados.subProjectCount != 0) {
			if (CDadosCarregados.subProjectLines != null) {
				CDadosCarregados.subProjectLines=null;
				CDadosCarregados.subProjectFlags=null;
			}
			DbCursor c = new DbCursor(database);
			DbCursor c1 = new DbCursor(linkedDatabase);
			for (i = 0; i < CDadosCarregados.subProjectCount; i++) {
				c.execute("Detach " + Utils.field(CDadosCarregados.subProjectNames, i, ';'));
				c1.execute("Detach " + Utils.field(CDadosCarregados.subProjectNames, i, ';'));
			}
			CDadosCarregados.subProjectCount = 0;
			CDadosCarregados.subProjectNames = "";
		}
		return true;
	}

	//-----------------------------------------------------------------------------------------

	void openProject() {
		String encryptKey = "";
		DbCursor c;
		DbCursor c1;
		Database projectDatabase;
		Database linkedDatabase;
		StringHolder attachedProjects;
		String sPrjIdentifier;
		String sExpirationDate;
		int sepCh;
		String sTemp;
		CDadosCarregados.productCode = "KC40";
		
		if (CDadosCarregados.projectStack.equals("")) {
			if (!CDadosCarregados.commandLine.equals("")) {
				finish();
			}
			if (!this.getPackageName().equalsIgnoreCase("com.milerel.kclientv40")) {
				finish();
			}
			
		} else {
			sepCh = CDadosCarregados.projectStack.lastIndexOf(CDadosCarregados.projectStackSeparator);

			if (sepCh >=0) {
				// Get the project from the stack
				CDadosCarregados.projectName = Utils.substringFrom(CDadosCarregados.projectStack,sepCh+1);
				CDadosCarregados.projectDir = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + CDadosCarregados.projectName);
				CDadosCarregados.projectStack = Utils.left(CDadosCarregados.projectStack,sepCh);
				CDadosCarregados.projectStatus="";

				if (isInsideFolder(CDadosCarregados.filesDirPath, CDadosCarregados.projectDir) && ProjectChecker.check(CDadosCarregados.projectName,CDadosCarregados.projectName).equals("")) {
					CDadosCarregados.loadDlgIcon(CDadosCarregados.iconSet);
					projectDatabase = new Database();
					if (!projectDatabase.open(Utils.normalizePath(CDadosCarregados.projectDir + "\\" + CDadosCarregados.projectName + ".KPR"), "",
							1000, true, true)) {
						Utils.showMessage("","Error connecting to project database!"+"\r\n"+projectDatabase.lastError,this);
					} else {	
						c = new DbCursor(projectDatabase);
						encryptKey = Utils.decrypt(Utils.getProperty(c, "DB_ENCRYPT_KEY", null), CDadosCarregados.dbKeySeed, true);
						if ((Utils.getProperty(c, "KEDITION", null).equals("B") && !isBasicEditionValid())) {
							Utils.showMessage("", "Error validating basic edition license!"+"\r\n"+"Basic Edition is "+"currently only available for Unitech HT650!" ,this);
							c.close();
						} else {
							linkedDatabase=new Database();
							if (!linkedDatabase.open(Utils.normalizePath(CDadosCarregados.projectDir + "\\" + CDadosCarregados.projectName + ".KDB"),
									encryptKey, 1000, false, false)) {
								Utils.showMessage("","Error connecting to data database!"+"\r\n"+linkedDatabase.lastError,this);
								c.close();
								projectDatabase.close();
							} else {
								attachedProjects = new StringHolder(CDadosCarregados.projectName + ";");
								attachedProjects.value = attachedProjects.value.toUpperCase();
								CDadosCarregados.subProjectCount = 0;
								CDadosCarregados.subProjectNames = "";
								if (!attachSubProjects(projectDatabase, linkedDatabase, "", attachedProjects)) {
									c.close();
									projectDatabase.close();
									linkedDatabase.close();
								} else {
									CDadosCarregados.defaultLanguage = Utils.getProperty(c, "DEF_LANG", null);
									if (Utils.toLong(CDadosCarregados.defaultLanguage) <= 0) {
										CDadosCarregados.defaultLanguage = "1";
									}
									CDadosCarregados.demoProject = false;
									CDadosCarregados.demoLicense = false;
									if (!c.execute("Select PRJIDF From MFPRJ")) {
										Utils.showMessage("","Error reading project identifier!",this);
										c.close();
										detachSubProjects(projectDatabase, linkedDatabase);
										projectDatabase.close();
										linkedDatabase.close();
									} else {
										c.moveNext();
										if (c.isEof()) {
											Utils.showMessage("","Error reading project identifier!",this);
											c.close();
											detachSubProjects(projectDatabase, linkedDatabase);
											projectDatabase.close();
											linkedDatabase.close();
										} else {
											sPrjIdentifier = c.getString(0);
											sExpirationDate=Utils.left(sPrjIdentifier,4);
											String C4 = "aaaa";
											C4=C4.replace('a','\u0004');
											if (sExpirationDate.equalsIgnoreCase(C4)) {
												Utils.showMessage("The license for this project has expired. If you want to continue using Kalipso you need to buy a license."+"\r\n"+"More info at: http://www.vendor.example",this);
												c.close();
												detachSubProjects(projectDatabase, linkedDatabase);
												projectDatabase.close();
												linkedDatabase.close();
											} else {
												if (sPrjIdentifier.charAt(0)=='\u0004') {
													CDadosCarregados.demoLicense=true;
												}
												if (!c.execute("Select PAGIDJ,     '', PAGFSC, PAGWDT, PAGHGT, PAGDSC, PAGFPG, PAGTIT, PAGPOS, PAGXPS, PAGYPS, PAGBCR, PAGSQL, PAGIMG, PAGPTH, PAGBIX, PAGBIY, PAGBIW, PAGBIH, PAGHDD, PAGBIM, PAGEVN, PAGXP2, PAGYP2, PAGWD2, PAGHG2, PAGVSC, PAGHSC, PAGTBR, PAGSBR From MFPAG Where PAGFPG = 1")) {
													Utils.showMessage("Error reading the first page from the Data Base!",this);
													c.close();
													detachSubProjects(projectDatabase, linkedDatabase);
													projectDatabase.close();
													linkedDatabase.close();
												} else {
													c.moveNext();
													if (c.isEof()) {
														Utils.showMessage("There is no first page in the project!",this);
														c.close();
														detachSubProjects(projectDatabase, linkedDatabase);
														projectDatabase.close();
														linkedDatabase.close();
													} else {
														CDadosCarregados.projectDb = projectDatabase;
														CDadosCarregados.dataDb = linkedDatabase;
														CDadosCarregados.callParameters = "";

														c1 = new DbCursor(projectDatabase);
														sTemp=Utils.getProperty(c1, "GLOBAL_KEYWORD_STATE", null);
														if (sTemp.equals("")) {
															CDadosCarregados.refreshControlsOnShow = true;
														} else {
															CDadosCarregados.refreshControlsOnShow = Utils.toInt(sTemp) != 0;
														}
														CDadosCarregados.execMode = Utils.toInt(Utils.getProperty(c1, "PRJ_EXEC_MODE", null));
														if (CDadosCarregados.execMode != 1) {
															CDadosCarregados.execMode = 2;
														}
														if (Utils.toInt(Utils.getProperty(c1, "SQL_INJECTION_OFF", null)) == 1) {
															linkedDatabase.sqlInjectionOff = true;
														} else {
															linkedDatabase.sqlInjectionOff = false;
														}
														if (Utils.toInt(Utils.getProperty(c1, "SQL_INJECTION_ON", null)) == 1) {
															CDadosCarregados.sqlInjectionOn = true;
														} else {
															CDadosCarregados.sqlInjectionOn = false;
														}
														if (Utils.toInt(Utils.getProperty(c1, "UPDATE_PRJ_PROTECT_DATA", null)) == 1) {
															CDadosCarregados.updateProjectProtectData = true;
														} else {
															CDadosCarregados.updateProjectProtectData = false;
														}

														CDadosCarregados.eventKeyMode = Utils.toInt(Utils.getProperty(c1, "EVN_KEY", null));
														if (CDadosCarregados.eventKeyMode != 1 && CDadosCarregados.eventKeyMode != 3) {
															CDadosCarregados.eventKeyMode = 2;
														}
														CDadosCarregados.terminalWidth = Utils.toInt(Utils.getProperty(c1, "TER_TEDWDT", null));
														CDadosCarregados.terminalHeight = Utils.toInt(Utils.getProperty(c1, "TER_TEDHGT", null));
														CDadosCarregados.terminalUpperBar = Utils.toInt(Utils.getProperty(c1, "TER_TEDUPB", null));
														CDadosCarregados.terminalLowerBar = Utils.toInt(Utils.getProperty(c1, "TER_TEDLOB", null));
														CDadosCarregados.rotationMode = Utils.toInt(Utils.getProperty(c1, "ROT_MOD", null));
														
														if (CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
															double longSide;
															double shortSide;
															if (CDadosCarregados.screenWidth <= CDadosCarregados.screenHeight) {
																longSide = CDadosCarregados.screenHeight;
																shortSide = CDadosCarregados.screenWidth;
															} else {
																longSide = CDadosCarregados.screenWidth;
																shortSide = CDadosCarregados.screenHeight;
															}
															CDadosCarregados.scaleX[0] = longSide / (double) CDadosCarregados.terminalWidth;
															CDadosCarregados.scaleY[0] = shortSide / (CDadosCarregados.terminalHeight - (double) CDadosCarregados.terminalLowerBar);
															CDadosCarregados.scaleX[1] = shortSide / (double) CDadosCarregados.terminalHeight;
															CDadosCarregados.scaleY[1] = longSide / (CDadosCarregados.terminalWidth - (double) CDadosCarregados.terminalLowerBar);
														} else {
															double shortSide;
															double longSide;
															if (CDadosCarregados.screenWidth > CDadosCarregados.screenHeight) {
																shortSide = CDadosCarregados.screenHeight;
																longSide = CDadosCarregados.screenWidth;
															} else {
																shortSide = CDadosCarregados.screenWidth;
																longSide = CDadosCarregados.screenHeight;
															}
															CDadosCarregados.scaleX[0] = shortSide / (double) CDadosCarregados.terminalWidth;
															CDadosCarregados.scaleY[0] = longSide / (double) CDadosCarregados.terminalHeight;
															CDadosCarregados.scaleX[1] = longSide / (double) CDadosCarregados.terminalHeight;
															CDadosCarregados.scaleY[1] = shortSide / (double) CDadosCarregados.terminalWidth;
														}
														CDadosCarregados.appResizeMode = Utils.toInt(Utils.getProperty(c1, "APP_RESIZE", null));
														if (CDadosCarregados.appResizeMode != 1 && CDadosCarregados.appResizeMode != 2) {
															CDadosCarregados.appResizeMode = 3;
														}
														DisplayMetrics dm;
														if(CDadosCarregados.appResizeMode==1)  {
															dm = new DisplayMetrics();
															getWindowManager().getDefaultDisplay().getMetrics(dm);
															CDadosCarregados.scaledDensity=dm.scaledDensity;
														} else if(CDadosCarregados.appResizeMode==2) {
															dm = new DisplayMetrics();
															getWindowManager().getDefaultDisplay().getMetrics(dm);
															CDadosCarregados.scaledDensity=dm.scaledDensity;
														} else {
															dm = new DisplayMetrics();
															getWindowManager().getDefaultDisplay().getMetrics(dm);
															CDadosCarregados.scaledDensity=dm.scaledDensity;
														}
														CDadosCarregados.zxingMode = Utils.toInt(Utils.getProperty(c1, "ZXING_MODE", null));
														CDadosCarregados.terminalRto = Utils.toInt(Utils.getProperty(c1, "TER_TEDRTO", null));
														CDadosCarregados.alphaColor = Utils.toInt(Utils.getProperty(c1, "ALFCLR", null)) != 0;
														
														CDadosCarregados.blockDelUpNoWhereOn = Utils.toInt(Utils.getProperty(c1, "BLOCK_DEL_UP_NO_WHERE_ON", null)) != 0;
														CDadosCarregados.blockDelUpNoWhereOff = Utils.toInt(Utils.getProperty(c1, "BLOCK_DEL_UP_NO_WHERE_OFF", null)) != 0;
														
														CDadosCarregados.idleTimeout = Utils.toInt(Utils.getProperty(c1, "PRJ_IDLE_TIME", null));
														
														// Initialize the graphic keyboard buttons captions
														CDadosCarregados.kbBtnOk = Utils.getProperty(c1, "KB_BTN_OK", null);
														CDadosCarregados.kbBtnCancel = Utils.getProperty(c1, "KB_BTN_CANCEL", null);
														CDadosCarregados.kbBtnSpace = Utils.getProperty(c1, "KB_BTN_SPACE", null);
														CDadosCarregados.kbBtnCapsLock = Utils.getProperty(c1, "KB_BTN_CAPSLOCK", null);
														CDadosCarregados.kbBtnShift = Utils.getProperty(c1, "KB_BTN_SHIFT", null);
														CDadosCarregados.kbBtnClear = Utils.getProperty(c1, "KB_BTN_CLEAR", null);
														CDadosCarregados.kbBtnEnter = Utils.getProperty(c1, "KB_BTN_ENTER", null);

														String gpsUnitSetting;
														gpsUnitSetting = Utils.getProperty(c1, "GPS_UNIT", null);
														
														if (gpsUnitSetting.equals("")) {
															CDadosCarregados.gpsUnit = Math.pow(10, 5.0);
														} else {
															CDadosCarregados.gpsUnit = Math.pow(10, Utils.toDouble(gpsUnitSetting)-1);
														}
														
														CDadosCarregados.productCode=Utils.getProperty(c1, "MIS_PRODUCT_CODE", null);
														if (CDadosCarregados.productCode.equals("")) {
															CDadosCarregados.productCode="KC40";
														}
														
														CDadosCarregados.decimalSeparator=Utils.getProperty(c1, "DECIMAL_SEPARATOR", null);
														CDadosCarregados.thousandSeparator=Utils.getProperty(c1, "THOUSAND_SEPARATOR", null);
														CDadosCarregados.currencySymbol=Utils.getProperty(c1, "CURRENCY_SYMBOL", null);
														sTemp=Utils.getProperty(c1, "CURRENCY_DECIMAL_PLACES", null);
														if (sTemp.equals("")) {
															CDadosCarregados.currencyDecimalPlaces=-1;
														} else {
															CDadosCarregados.currencyDecimalPlaces=Utils.toInt(sTemp);
														}

														CDadosCarregados.barcodeFormats=BarcodeFormat.AZTEC.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.CODABAR.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.CODE_128.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.CODE_39.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.CODE_93.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.DATA_MATRIX.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.EAN_13.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.EAN_8.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.ITF.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.MAXICODE.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.PDF_417.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.QR_CODE.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.RSS_14.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.RSS_EXPANDED.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.UPC_A.toString();
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.UPC_E.toString();
														
														CDadosCarregados.barcodeFormats+=","+BarcodeFormat.UPC_EAN_EXTENSION.toString();
														
														if (!Utils.getProperty(c1, "PRJ_SPLASH",null).equals("")) {
															try {
																setVisible(false);
													 			Intent newIntent = new Intent(this,CSplashInicioDlg.class);
													            startActivityForResult(newIntent, 9);
															} catch(Exception e) {
																setVisible(true);
																Utils.showMessage(e.getMessage(),this);
															}
														} else {
															try {
																setVisible(false);
																Intent newIntent = new Intent(this,CMyFormDlg.class);
																newIntent.putExtra("m_lauchTimeStamp",CDadosCarregados.launchTimeStamp);
																newIntent.putExtra("PAGIDJ",Utils.toInt(c.getString(0)));
																newIntent.putExtra("SUB_PROJECT","");
																newIntent.putExtra("FIRST_FORM",true);
																
																startActivityForResult(newIntent, 1);
															} catch (Exception e) {
																setVisible(true);
																Utils.showMessage(e.getMessage(),this);
															}
														}
														c.close();
														c1.close();
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	
	boolean isBasicEditionValid() {
		return false;
	}
	
	//-----------------------------------------------------------------------------------------
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			this.setVisible(true);	
			CDadosCarregados.sessionData.reset();
			CDadosCarregados.currentForm=null;
			
			if (CDadosCarregados.projectDb == null) {
				if (!CDadosCarregados.commandLine.equals("")) {
					finish();
				}  
				if (!this.getPackageName().equalsIgnoreCase("com.milerel.kclientv40")) {
 					finish();
				}
	        } else {
	        	detachSubProjects(CDadosCarregados.projectDb, CDadosCarregados.dataDb);
	        	CDadosCarregados.releaseProject();

				if (resultCode == 6 || resultCode == 7) {
					try {
						Intent newIntent = new Intent(this, CSincronizarDlg.class);
						if (resultCode == 6) {
							newIntent.putExtra("m_importAuto",1);
			            } else {
			            	newIntent.putExtra("m_importAuto",2);
			            }
						newIntent.putExtra("m_importDataAuto",false);
						newIntent.putExtra("m_createDataBase",true);
						if (Utils.fileExists(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + "ToPDA" + "\\" + CDadosCarregados.projectName +	".KZP"))) {
							newIntent.putExtra("m_importSubProjects",false);
			            } else {
			            	newIntent.putExtra("m_importSubProjects",true);
			            }
						startActivityForResult(newIntent, 3);
					} catch (Exception e) {
						Utils.showMessage(e.getMessage(),this);
					}
		            CDadosCarregados.projectStack+=CDadosCarregados.projectStackSeparator+CDadosCarregados.projectName;
				} else if (resultCode == 9) {
					// Change project
					CDadosCarregados.projectStack = "";
					Intent newIntent = new Intent(this, garleno.doo.QSystem_demo.KClientDlg.class);
					newIntent.putExtra("COMMANDLINE", CDadosCarregados.nextCommandLine);
					CDadosCarregados.nextCommandLine = "";
					finish();
					startActivity(newIntent);
				} else {
					System.gc();
					this.openProject();
				}
	        }
		} else if (requestCode == 3) {
			System.gc();
			if (this.getPackageName().equalsIgnoreCase("com.milerel.kclientv40")) {
				
				// Return from the sync dialog
				// Populate the project grid
				populateProjectGrid();
				
			} else {
				StringHolder shError = new StringHolder("");		
				FileOutputStream FileOutputStream;
				InputStream InputStream = null;
			    try {
				    String sNomeArquivoInterno=Utils.field(this.getPackageName(), 2, '.');
					InputStream = getAssets().open(sNomeArquivoInterno + ".KPT");
					FileOutputStream = new FileOutputStream(Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + sNomeArquivoInterno + "\\" + sNomeArquivoInterno+".KPT"));

					Utils.copyStream(InputStream, FileOutputStream, shError);
			    } catch (Exception e) {
			    	  Utils.closeQuietly(InputStream);
				  }
			}
			Utils.runLater(false, handler,new ReloadProjectListener (this));
		} else if (requestCode == 9) {
			this.setVisible(true);
			// Return from the show splash image
			DbCursor c;
			try {
				c = new DbCursor(CDadosCarregados.projectDb);
				if (!c.execute("Select PAGIDJ From MFPAG Where PAGFPG = 1")) {
					Utils.showMessage("Error reading the first page from the Data Base!",this);
					c.close();
					detachSubProjects(CDadosCarregados.projectDb, CDadosCarregados.dataDb);
					CDadosCarregados.projectDb.close();
					CDadosCarregados.dataDb.close();
					this.setVisible(true);
				} else {
					c.moveNext();
					Intent newIntent = new Intent(this,CMyFormDlg.class);
					newIntent.putExtra("m_lauchTimeStamp",CDadosCarregados.launchTimeStamp);
					newIntent.putExtra("PAGIDJ",Utils.toInt(c.getString(0)));
					newIntent.putExtra("SUB_PROJECT","");
					newIntent.putExtra("FIRST_FORM",true);
					
					startActivityForResult(newIntent, 1);
					c.close();
				}
			} catch (Exception e) {
				this.setVisible(true);
				Utils.showMessage(e.getMessage(),this);
			}
		}
	}
}
