/*
 * Wraps an Android WebView as a dialog control. attachView creates or reuses the view, pushes the
 * control's stored colors, font, enablement and layout into it, and loads the start address read
 * from the record. Navigation, fetch and script calls build a task, pass it to Utils.runOnHandler
 * with the dialog's UI handler, and return the message a failing task left in a StringHolder, or
 * an empty string. While detached, webView is null and these calls return "" without acting. HTML
 * given through setTag is written to a temporary file and shown by loading its file address.
 */
package com.milerel.kclientlibv40;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;

public class HtmlViewer extends ControlBase
{
	/**
	 * Set by setValue and the start record, and overwritten by the web view client on every page
	 * start, finish or error, so getText2 reports the page actually shown.
	 */
	String url = "";
	/**
	 * These three flags decide whether the page start, error and finish events run; setFormat sets
	 * them.
	 */
	boolean notifyPageStart = true;
	boolean notifyPageError = true;
	boolean notifyPageFinish = true;
	
	public CustomWebView webView = null;
	
    /**
     * Shared by all viewers: getHtml sets it to 0 and sleeps until it becomes nonzero, then reads
     * htmlContent.
     */
    static AtomicInteger loadCounter = new AtomicInteger( 0 );
    String htmlContent = "";
    
    /**
     * Shared by all viewers; before KitKat, EvaluateScriptTask clears it and takes evalResult once
     * it turns nonzero.
     */
    static AtomicInteger evalCounter = new AtomicInteger( 0 );
    String evalResult = "";
    /**
     * When true, the web view client continues past SSL certificate errors.
     */
    boolean acceptSsl = false;
	

	public HtmlViewer()
	{
		rowIndex = 14;
		mode = 0;
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
	}
	
	
	/**
	 * Removes this control's temporary HTML file when the object is collected; super.finalize runs
	 * even if the delete throws.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			deleteTempFile();
		}
		finally
		{
			super.finalize();
		}
	}


	// Column of the MFPGD row that only the HTML viewer reads
	static final int COL_PTH = 36;		// PGDPTH  address loaded when the view is created

	/**
	 * Reads the address the page opens with.
	 */
	@Override
	void readRecord( DbCursor record )
	{
		url = record.getString( COL_PTH );
	}


	/**
	 * A fresh view gets this control's client and the JavaScript interface K__HtmlViewer__K, which
	 * the scripts in EvaluateScriptTask and getHtml call; a passed view is reused as it is. The
	 * view is then placed at the current orientation's bounds, scaled to pixels, either by adding
	 * it to the panel or by updating its existing layout parameters.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public boolean attachView(android.widget.AbsoluteLayout panel, int id, final android.content.Context context, View view)
	{	
    	if( view == null )
    	{
	    	webView = new CustomWebView( context );
	    	webView.addJavascriptInterface( new ContextHolder(this,context), "K__HtmlViewer__K" );
			webView.setWebViewClient( new HtmlViewerClient( this ) );
    	}
    	else
    		webView = (CustomWebView) view;
    	
		// The setters below only touch the view when webView is set, so they are called again here
		// to apply the values stored while detached.
		webView.setFocusable( true );
		webView.setFocusableInTouchMode( true );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setBuiltInZoomControls( true );
		this.setEnabled2( this.enabled );
		this.setEditable( this.active );
		this.setTextColor( this.foreColor );
		this.setBackColor( this.backColor );
		this.update();
		this.setSizeMode( this.widthMode );
		
		if( !url.isEmpty() )
			webView.loadUrl( url );
    	
    	if( view == null )
    	{
    		setViewId( id );
        	panel.addView( getView(), id, new android.widget.AbsoluteLayout.LayoutParams( 
        			dialog.scalePixelsForPlane( views[ dialog.orientation ].getWidth(), 1 ),
        			dialog.scalePixelsForPlane( views[ dialog.orientation ].getHeight(), 2 ),
        			dialog.scalePixelsForPlane( views[ dialog.orientation ].getX(), 1 ),
        			dialog.scalePixelsForPlane( views[ dialog.orientation ].getY(), 2 ) ) );
    	}
    	else
    	{
			AbsoluteLayout.LayoutParams params = ((android.widget.AbsoluteLayout.LayoutParams) webView.getLayoutParams());
			params.x = dialog.scalePixelsForPlane( views[ dialog.orientation ].getX(), 1 );
			params.y = dialog.scalePixelsForPlane( views[ dialog.orientation ].getY(), 2 );
			params.width = dialog.scalePixelsForPlane( views[ dialog.orientation ].getWidth(), 1 );
			params.height = dialog.scalePixelsForPlane( views[ dialog.orientation ].getHeight(), 2 );
			webView.setLayoutParams( params );
    	}
		
		return true;
	}


	@Override
	public boolean detachView()
	{
		webView = null;
		return true;
	}
	
	
	@Override
	public void setVisible( boolean visible )
	{
		if( webView != null )
			webView.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
	}


	/**
	 * The control's font becomes the page's default font: its family when one is named, and
	 * its size for the current orientation.
	 */
	@Override
	public void update()
	{
		if( webView != null )
		{
			if( !text.equals( "" ) )
				webView.getSettings().setStandardFontFamily( text );
			// Only a positive size for the current orientation is applied; 0 keeps the view's
			// default.
			if( offset[ dialog.orientation ] > 0 )
				webView.getSettings().setDefaultFontSize( offset[ dialog.orientation ] );
		}
	}

	
	@Override
	public void setTextColor(String value)
	{
		this.foreColor = value;
	}


	@Override
	public void setBackColor( String value )
	{
		this.backColor = value;
		if( webView != null )
	    	webView.setBackgroundColor( Utils.parseColor( value ) );
	}


	@Override
	public void setSizeMode( ControlStyle value )
	{
		this.widthMode = value;
        if( webView != null )
        {
        	webView.standardStyle = ( this.widthMode == ControlStyle.STANDARD );
        	webView.invalidate();
        }
	}


	@Override
	public void setEditable( boolean value )
	{
		this.active = value;
		if( webView != null )
		{
			webView.setEnabled( value );
			webView.setClickable( value );
			webView.setLongClickable( value );
			webView.active = active;
		}
	}


	@Override
	public void setFormat( String value )
	{
		// Every event is first turned off, then each listed code turns one back on, ignoring case.
		// For example, X21 and x23 enable start and finish but leave errors off, and an empty
		// format disables all three.
		notifyPageStart = false;
		notifyPageError = false;
		notifyPageFinish = false;
		
		if( !value.equals( "" ) )
		{
			Tokenizer st = new Tokenizer( value, CDadosCarregados.separator );
			while( st.hasMoreTokens() )
			{
				String type = st.nextToken();
				if( type.equalsIgnoreCase( "X21" ) )
					notifyPageStart = true;
				else if( type.equalsIgnoreCase( "X22" ) )
					notifyPageError = true;
				else if( type.equalsIgnoreCase( "X23" ) )
					notifyPageFinish = true;
			}
		}	
	}


	@Override
	public View getView()
	{
		return webView;
	}


	@Override
	public void reset()
	{
		if( webView != null )
		{
			this.update();
			int layout = dialog.orientation;
	    	AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams( 
	    			dialog.scalePixelsForPlane( views[ layout ].getWidth(), 1 ),
	    			dialog.scalePixelsForPlane( views[ layout ].getHeight(), 2 ),
	    			dialog.scalePixelsForPlane( views[ layout ].getX(), 1 ),
	    			dialog.scalePixelsForPlane( views[ layout ].getY(), 2 ) );
	    	webView.setLayoutParams( params );
		}
	}


	@Override
	public void setValue( String value )
	{
		// Kept in both suffix and url, so an address set while detached is loaded later by
		// attachView.
		suffix = value;
		url = suffix;
		if( webView != null )
			Utils.runOnHandler( true, dialog.uiHandler, new LoadUrlTask( this, value ) );
	}

	
	@Override
	public String getText2()
	{
		return url;
	}

	
	/**
	 * Writes the HTML text to this control's temporary file and shows it by loading its file
	 * address. An empty value only deletes the file and leaves the page as it is.
	 */
	@Override
	public void setTag( String value )
	{
    	RandomAccessFile fout = null;
		prefix = value;
		// Deleted first because RandomAccessFile does not truncate: shorter HTML would otherwise
		// leave the end of the old file behind.
		deleteTempFile();
    	if( !prefix.equals( "" ) )
    	{
    		String fname = refreshLoop();
        	try
        	{
              	fout = new RandomAccessFile( fname, "rws" );
            	fout.write( Utils.stringToBytes( value ) );
              	fout.close();
              	fout = null;                	
              	// Reached only if the write and close both succeed, so a failed write leaves the
              	// previous page showing.
              	setValue( "file://" + fname );
        	}
        	catch( Exception e )
        	{
        	}
        	
        	if( fout != null )
            	try
        		{
            		fout.close();
        		}
            	catch( Exception e )
            	{
            	}               	
    	}		
	}


	@Override
	public String getValue()
	{
		return prefix;
	}
	
	
	// Path of the temporary file that holds the HTML set through setTag.
	String refreshLoop()
	{
		// The name K_<pageId>_<objectId>_TMP.html gives each control in each page its own file.
		return Utils.addTrailingSeparator( CDadosCarregados.filesDirPath, false ) + "K_" + dialog.pageId + "_" + Utils.formatNumber( objectId ) + "_TMP.html";
	}
	
	
	void deleteTempFile()
	{
		new File( refreshLoop() ).delete();
	}
	
	
	@Override
	public void setDesignX( int value )
	{
		// In orientation 1 with rotationMode 2, the dialog rescales the value before it is stored
		// for the current orientation; the live view then gets the stored value converted to
		// pixels. The other three design setters follow the same steps.
		if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
			value = dialog.scaleWidthValue( value );
		views[dialog.orientation].setX( value );
		if( webView != null )
		{
			AbsoluteLayout.LayoutParams params = ((android.widget.AbsoluteLayout.LayoutParams) webView.getLayoutParams());
			params.x = dialog.scalePixelsForPlane( value, 1 );
			webView.setLayoutParams( params );
		}
	}


	@Override
	public void setDesignY( int value )
	{
		if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
			value = dialog.scaleHeightValue( value );
		views[dialog.orientation].setY( value );
		if( webView != null )
		{
			AbsoluteLayout.LayoutParams params = ((android.widget.AbsoluteLayout.LayoutParams) webView.getLayoutParams());
			params.y = dialog.scalePixelsForPlane( value, 2 );
			webView.setLayoutParams( params );
		}
	}


	@Override
	public void setDesignWidth( int value )
	{
		if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
			value = dialog.scaleWidthValue( value );
		views[dialog.orientation].setWidth( value );
		if( webView != null )
		{
			AbsoluteLayout.LayoutParams params = ((android.widget.AbsoluteLayout.LayoutParams) webView.getLayoutParams());
			params.width = dialog.scalePixelsForPlane( value, 1 );
			webView.setLayoutParams( params );
		}
	}


	@Override
	public void setDesignHeight( int value )
	{
		if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
			value = dialog.scaleHeightValue( value );
		views[dialog.orientation].setHeight( value );
		if( webView != null )
		{
			AbsoluteLayout.LayoutParams params = ((android.widget.AbsoluteLayout.LayoutParams) webView.getLayoutParams());
			params.height = dialog.scalePixelsForPlane( value, 2 );
			webView.setLayoutParams( params );
		}
	}

	
	@Override
	public int getDesignX()
	{
		return views[ dialog.orientation ].getX();
	}

	
	@Override
	public int getDesignY()
	{
		return views[ dialog.orientation ].getY();
	}
	

	@Override
	public int getDesignWidth()
	{
		return views[ dialog.orientation ].getWidth();
	}


	@Override
	public int getDesignHeight()
	{
		return views[ dialog.orientation ].getHeight();
	}


	@Override
	public int getSpacing()
	{
		return 0;
	}
	
	
	/**
	 * Needs webView set; the id is also kept in selectedIndex.
	 */
	public void setViewId( int value )
	{
		selectedIndex = value;
		webView.setId( value );
	}
	
	
	String fetchUrl( int type, String url, String headers, HttpEntity body )
	{
		if( webView == null )
			return "";
		
		if( url.isEmpty() )
		{
			return "No address specifyed!";
		}
		
		if( !url.contains( "://" ) )
		{
			url = "http://" + url;
		}
		
		StringHolder temp = new StringHolder( "" );
		Utils.runOnHandler( true, dialog.uiHandler, new LoadRequestTask( this, type, url, body, headers, temp ) );

		return temp.value;
	}
	
	
	/**
	 * goForward, stopLoading and reloadPage work the same way: the task runs on the dialog's UI
	 * handler and the method returns any exception message it stored.
	 */
	String goBack()
	{
		if( webView == null )
			return "";
		else
		{
			StringHolder temp = new StringHolder( "" );
			Utils.runOnHandler( true, dialog.uiHandler, new GoBackTask( this, temp ) );
			return temp.value;
		}
	}	
	
	
	String goForward()
	{
		if( webView == null )
			return "";
		else
		{
			StringHolder temp = new StringHolder( "" );
			Utils.runOnHandler( true, dialog.uiHandler, new GoForwardTask( this, temp ) );
			return temp.value;
		}
	}

	
	String stopLoading()
	{
		if( webView == null )
			return "";
		else
		{
			StringHolder temp = new StringHolder( "" );
			Utils.runOnHandler( true, dialog.uiHandler, new StopLoadingTask( this, temp ) );
			return temp.value;
		}
	}	
	
	
	String reloadPage()
	{
		if( webView == null )
			return "";
		else
		{
			StringHolder temp = new StringHolder( "" );
			Utils.runOnHandler( true, dialog.uiHandler, new ReloadTask2( this, temp ) );
			return temp.value;
		}
	}	
	
	
	/**
	 * With a null result, the script is only started and the return is any error text. With a
	 * holder, the holder is emptied first. From KitKat on, this thread then loops until done is
	 * true, which the callback or the task's error path sets; the loop has no overall time limit.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	String evaluateScript( String script, StringHolder result )
	{
		if( webView == null )
			return "";
		
		StringHolder temp = new StringHolder( "" );
		final Object lock = new Object();
		AtomicBoolean done = new AtomicBoolean( false );

		if( result != null )
		{
			result.value = "";
			done.set( false );
		}
		
		Utils.runOnHandler( true, dialog.uiHandler, new EvaluateScriptTask( this, result, script, done, lock, temp) );
		
		// On KitKat and later the result arrives asynchronously; wait until it is signalled.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT )
		{
			if( result != null )
			{
				while( !done.get() )
				{
					synchronized( lock )
					{
						try
						{
							// The 500 ms limit means a notify that came before this wait began
							// delays the caller by at most half a second, since done is checked
							// again.
							lock.wait( 500 );
						}
						catch( Exception e )
						{
						}
					}
				}
			}
		}
	
		return temp.value;
	}

	
	/**
	 * Has the page pass its markup to the interface's showHTML, then sleeps in 250 ms steps, with
	 * no limit, until loadCounter turns nonzero. The root element is rebuilt as a bare <html>, so
	 * any attributes on it, such as lang, are lost.
	 */
	String getHtml()
	{
		if( webView == null )
			return "";
		
		loadCounter.set( 0 );
		// WebView calls belong on the UI thread; the wait below stays on this one.
		Utils.runOnHandler( true, dialog.uiHandler, new LoadUrlTask( this, "javascript:window.K__HtmlViewer__K.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');" ) );
		while( loadCounter.get() == 0 )
			Utils.sleep( 250 );
		
		return htmlContent;
	}
}
