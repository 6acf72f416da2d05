package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

public class CMyFormDlg extends Activity
{
    CMyPageContainerView panel;

    CMyFormDlg parentForm;

    static final String fieldDelimiter = CDadosCarregados.fieldSeparator;
    
    String tablePrefix;
    
    boolean hasVScroll;
    boolean fixedSize;
    boolean busy;
    boolean hasPendingChange;
    boolean fullScreen;
    boolean drawing;
    boolean refreshing;
    boolean flagA;
    
    boolean adjustSoftInput;

    int pageId, backgroundColor;
    String formTitle;
    String backgroundPath;
    int backgroundType;
    int backgroundOffsetX;
    int backgroundOffsetY;
    
    int[] leftPositions; 
    int[] originY;
    int[] widths;
    int[] heights;
    volatile boolean done;
    volatile boolean finishing;

    double scaleX;
    double scaleY;

    boolean canRotate; // X1
    boolean canScroll; // X4
    boolean canZoom; // X5
    boolean canResize; // X13
    boolean keepOrientation; // X14
    boolean connected; // X15
    boolean longClickable; // X18
    boolean marginTop; // X19
    boolean lockOrientation; // S_(1)
    boolean fixedScaleX; // S_(2)
    boolean fixedScaleY; // S_(3)
    boolean serialEnabled; // S_(4)
    boolean bluetoothEnabled; // S_(5)
    boolean jasuraActive; // S_(6)
    boolean ean13Enabled; // S_(7)
    boolean countsTasks; // S_(8)
    boolean isDemo; // S_(13)
    boolean hasTimedLayout; // S_(14)
    boolean allowTouch; // S_(15)
    boolean allowKeys; // S_(16)
    boolean allowMenu; // A_(1)
    boolean allowDialogs; // A_(2)
    boolean allowScroll; // A_(3)
    boolean allowZoomIn; // A_(4)
    boolean allowZoomOut; // A_(5)
    boolean allowFocus; // A_(6)
    boolean allowRefresh; // A_(7)
    boolean allowSave; // A_(8)
    boolean allowPrint; // A_(9)
    boolean allowEdit; // A_(10)
    boolean allowDelete; // A_(11)
    boolean allowInsert; // N_(1)
    boolean allowSearch; // N_(2)
    boolean allowSort; // N_(3)
    boolean allowFilter; // N_(4)
    boolean allowExport; // V_(2)
    
                   int            actionCount;        // Number of actions for this form
                   ActionParams[] actions;            // Actions for this form
                   int[]          actionTypes;        // Types of actions for this form
                   int[]          actionKeys;         // Keys defined for actions
    final Handler uiHandler;
    Runnable pendingAction;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (CDadosCarregados.keyEventMode == 1 || CDadosCarregados.keyEventMode == 3)
        {
            handleKey(KeyCodeMap.toKeyCode(keyCode));
        }
        
        if (keyCode == 0 && CDadosCarregados.scanner.isActive())
        {
            if (keyEvent.getScanCode() == 148 || keyEvent.getScanCode() == 87 || keyEvent.getScanCode() == 88)
            {
                CDadosCarregados.scanner.onTriggerDown();
            }
        }
        
        if (CDadosCarregados.externalKeyHandler != null && keyCode == ExternalKeyHandler.triggerKeyCode && ExternalKeyHandler.enabled)
        {
            CDadosCarregados.externalKeyHandler.keyPressed(this);
        }
        
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
    {
        if (CDadosCarregados.keyEventMode == 2 || CDadosCarregados.keyEventMode == 3)
        {
            handleKey(KeyCodeMap.toKeyCode(keyCode));
        }
        
        if (keyCode == 0 && CDadosCarregados.scanner.isActive())
        {
            if (keyEvent.getScanCode() == 148 || keyEvent.getScanCode() == 87 || keyEvent.getScanCode() == 88)
            {
                CDadosCarregados.scanner.onTriggerUp();
            }
        }
        
        if (CDadosCarregados.externalKeyHandler != null && keyCode == ExternalKeyHandler.triggerKeyCode && ExternalKeyHandler.enabled)
        {
            CDadosCarregados.externalKeyHandler.keyReleased(this);
        }
        
        return super.onKeyUp(keyCode, keyEvent);
    }
    void loadActions()
    {
        int i;
        SqlStatement st;
        String sqlStmt;
        
        sqlStmt = "Select ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA From " + tablePrefix+"MFACT";
                sqlStmt += " Where ACTIDJ = " + pageId + " And ACTIDC = -2";
                sqlStmt += " And ACTEVN Not Like 'X%' COLLATE NOCASE And ACTEVN Not Like 'V%' COLLATE NOCASE And ACTEVN Not Like 'S%' COLLATE NOCASE";
                sqlStmt += " Order By ACTORD Asc";
                st = new SqlStatement(CDadosCarregados.database);

        if (st.execute(sqlStmt) == false)
        {
            StringUtil.showMessage("Error", "Error reading the actions of the page!", CMyFormDlg.this, uiHandler);
            st.close();
        }
        else
        {
            actionCount = st.getRowCount();
            
            if (actionCount == 0)
            {
                st.close();
            }
            else
            {
                actions = new ActionParams[actionCount];
                actionTypes = new int[actionCount];
                actionKeys = new int[actionCount];

                st.moveFirst();
                for (i = 0; st.isEof() == false; i++)
                {
                    actions[i] = new ActionParams();
                    
                    actions[i].text = st.getString(2);
                    actions[i].code = StringUtil.toInt(st.getString(4));
                    actions[i].callback = null;
                    actionTypes[i] = StringUtil.toInt(st.getString(1));
                    actionKeys[i] = StringUtil.toInt(st.getString(0));
    
                    st.moveNext();
                }
                
                st.close();
           }
       }
    }
    /// <summary>Handles key press.</summary>
    /// <param name="keyCode">Key code</param>
    boolean handleKey(int keyCode)
    {
        int i;
        boolean ok = false;

        CDadosCarregados.lastKeyCode = keyCode;
        // Run event X15 when the page defines it
        if (connected)
        {
            ActionRunner runner = new ActionRunner(new Handler(), this);
            runner.runEvent(pageId, -2, "X15");
        }
        
        if (actionCount > 0)
        {
            for (i = 0; i < actionCount; i++)
            {
                if (actionKeys[i] == keyCode)
                {
                    ok = true;
                    break;
                }
            }

            if (ok)
            {
                ActionRunner runner = new ActionRunner(new Handler(), this);
                runner.runActions(actionCount, actions, actionTypes, -2, keyCode, actionKeys, null);
            }
            
            return true;
        }
        else
        {
            return true;
        }
    }
    @Override
    public void onBackPressed()
    {
        if (finishing)
        {
            return;
        }

        if (marginTop)
        {
            ActionRunner runner = new ActionRunner(new Handler(), this);
            runner.runEvent(pageId, -2, "X19");
        }
    }

    
    /// <summary>Parses the list of events and flags defined for the page.</summary>
    void parseFlags(String flags)
    {
        canRotate = false; // X1
        canScroll = false; // X4
        canZoom = false; // X5
        canResize = false; // X13
        keepOrientation = false; // X14
        connected = false; // X15
        longClickable = false; // X18
        marginTop = false; // X19
        lockOrientation = false; // S_(1)
        fixedScaleX = false; // S_(2)
        fixedScaleY = false; // S_(3)
        serialEnabled = false; // S_(4)
        bluetoothEnabled = false; // S_(5)
        jasuraActive = false; // S_(6)
        ean13Enabled = false;        // S_(7)
        countsTasks = false;        // S_(8)
        isDemo = false;        // S_(13)
        hasTimedLayout = false;         // S_(14)
        allowTouch = false; // S_(15)
        allowKeys = false; // S_(16)
        allowMenu = false; // A_(1)
        allowDialogs = false;  // A_(2)
        allowScroll = false;        // A_(3)
        allowZoomIn = false;        // A_(4)
        allowZoomOut = false; // A_(5)
        allowFocus = false;        // A_(6)
        allowRefresh = false;        // A_(7)
        allowSave = false;       // A_(8)
        allowPrint = false;        // A_(9)
        allowEdit = false;         // A_(10)
        allowDelete = false;          // A_(11)
        allowInsert = false;         // N_(1)
        allowSearch = false;         // N_(2)
        allowSort = false;     // N_(3)
        allowFilter = false;     // N_(4)
        allowExport = false; // V_(2)

        if (flags.equals(""))
        {
            return;
        }

        Tokenizer r = new Tokenizer(flags, CDadosCarregados.fieldSeparator);
        String line;
        
        while (r.hasMoreTokens())
        {
            line = r.nextToken();
            if (line.compareToIgnoreCase("X1") == 0)
            {
                canRotate = true;
            }
            else if (line.compareToIgnoreCase("X4") == 0)
            {
                canScroll = true;
            }
            else if (line.compareToIgnoreCase("X5") == 0)
            {
                canZoom = true;
            }
            else if (line.compareToIgnoreCase("X13") == 0)
            {
                canResize = true;
            }
            else if (line.compareToIgnoreCase("X14") == 0)
            {
                keepOrientation = true;
            }
            else if (line.compareToIgnoreCase("X15") == 0)
            {
                connected = true;
            }
            else if (line.compareToIgnoreCase("X18") == 0)
            {
                longClickable = true;
            }
            else if (line.compareToIgnoreCase("X19") == 0)
            {
                marginTop = true;
            }
            else if (line.compareToIgnoreCase("S_(1)") == 0)
            {
                lockOrientation = true;
            }
            else if (line.compareToIgnoreCase("S_(2)") == 0)
            {
                fixedScaleX = true;
            }
            else if (line.compareToIgnoreCase("S_(3)") == 0)
            {
                fixedScaleY = true;
            }

            else if (line.compareToIgnoreCase("S_(4)") == 0)
            {
                serialEnabled = true;
            }
            else if (line.compareToIgnoreCase("S_(5)") == 0)
            {
                bluetoothEnabled = true;
            }
            else if (line.compareToIgnoreCase("S_(6)") == 0)
            {
                jasuraActive = true;
            }
            else if (line.compareToIgnoreCase("S_(7)") == 0)
            {
                ean13Enabled = true;
            }
            else if (line.compareToIgnoreCase("S_(8)") == 0)
            {
                countsTasks = true;
            }
            else if (line.compareToIgnoreCase("S_(13)") == 0)
            {
                isDemo = true;
            }
            
            else if (line.compareToIgnoreCase("S_(14)") == 0)
            {
                hasTimedLayout = true;
            }
             
            else if (line.compareToIgnoreCase("S_(15)") == 0)
            {
                allowTouch = true;
            }
            else if (line.compareToIgnoreCase("S_(16)") == 0)
            {
                allowKeys = true;
            }
            else if (line.compareToIgnoreCase("A_(1)") == 0)
            {
                allowMenu = true;
            }
            
            else if (line.compareToIgnoreCase("A_(2)") == 0)
            {
                allowDialogs = true;
            }
            else if (line.compareToIgnoreCase("A_(3)") == 0)
            {
                allowScroll = true;
            }
            else if (line.compareToIgnoreCase("A_(4)") == 0)
            {
                allowZoomIn = true;
            }
            else if (line.compareToIgnoreCase("A_(5)") == 0)
            {
                allowZoomOut = true;
            }
            
            else if (line.compareToIgnoreCase("A_(6)") == 0)
            {
                allowFocus = true;
            }
            else if (line.compareToIgnoreCase("A_(7)") == 0)
            {
                allowRefresh = true;
            }
            else if (line.compareToIgnoreCase("A_(8)") == 0)
            {
                allowSave = true;
            }
            else if (line.compareToIgnoreCase("A_(9)") == 0)
            {
                allowPrint = true;
            }
            else if (line.compareToIgnoreCase("A_(10)") == 0)
            {
                allowEdit = true;
            }
            else if (line.compareToIgnoreCase("A_(11)") == 0)
            {
                allowDelete = true;
            }
            else if (line.compareToIgnoreCase("N_(1)") == 0)
            {
                allowInsert = true;
            }
            else if (line.compareToIgnoreCase("N_(2)") == 0)
            {
                allowSearch = true;
            }
            else if (line.compareToIgnoreCase("N_(3)") == 0)
            {
                allowSort = true;
            }
            else if (line.compareToIgnoreCase("N_(4)") == 0)
            {
                allowFilter = true;
            }
            else if (line.compareToIgnoreCase("V_(2)") == 0)
            {
                allowExport = true;
            }
        }
    }
    
    // A_ flags search the current form and then its parents; the others only the current form
    public static CMyFormDlg findFormByFlag(String flag)
    {
        CMyFormDlg fm = null;
        
        fm = CDadosCarregados.currentForm;
        if (flag.equals("X1"))
        {
            if (fm.canRotate == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X4"))
        {
            if (fm.canScroll == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X5"))
        {
            if (fm.canZoom == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X13"))
        {
            if (fm.canResize == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X14"))
        {
            if (fm.keepOrientation == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X15"))
        {
            if (fm.connected == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X18"))
        {
            if (fm.longClickable == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X19"))
        {
            if (fm.marginTop == false)
            {
                fm = null;
            }
        }
        
        else if (flag.equals("S_(1)"))
        {
            if (fm.lockOrientation == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(2)"))
        {
            if (fm.fixedScaleX == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(3)"))
        {
            if (fm.fixedScaleY == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(4)"))
        {
            if (fm.serialEnabled == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(5)"))
        {
            if (fm.bluetoothEnabled == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(6)"))
        {
            if (fm.jasuraActive == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(7)"))
        {
            if (fm.ean13Enabled == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(8)"))
        {
            if (fm.countsTasks == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(13)"))
        {
            if (fm.isDemo == false)
            {
                fm = null;
            }
        }
        
        else if (flag.equals("S_(14)"))
        {
            if (fm.hasTimedLayout == false)
            {
                fm = null;
            }
        }
         
        else if (flag.equals("S_(15)"))
        {
            if (fm.allowTouch == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(16)"))
        {
            if (fm.allowKeys == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("A_(1)"))
        {
            while (fm != null)
            {
                if (fm.allowMenu)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(2)"))
        {
            while (fm != null)
            {
                if (fm.allowDialogs)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(3)"))
        {
            while (fm != null)
            {
                if (fm.allowScroll)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(4)"))
        {
            while (fm != null)
            {
                if (fm.allowZoomIn)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(5)"))
        {
            while (fm != null)
            {
                if (fm.allowZoomOut)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(6)"))
        {
            while (fm != null)
            {
                if (fm.allowFocus)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(7)"))
        {
            while (fm != null)
            {
                if (fm.allowRefresh)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(8)"))
        {
            while (fm != null)
            {
                if (fm.allowSave)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(9)"))
        {
            while (fm != null)
            {
                if (fm.allowPrint)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(10)"))
        {
            while (fm != null)
            {
                if (fm.allowEdit)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(11)"))
        {
            while (fm != null)
            {
                if (fm.allowDelete)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("N_(1)"))
        {
            if (fm.allowInsert == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("N_(2)"))
        {
            if (fm.allowSearch == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("N_(3)"))
        {
            if (fm.allowSort == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("N_(4)"))
        {
            if (fm.allowFilter == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("V_(2)"))
        {
            if (fm.allowExport == false)
            {
                fm = null;
            }
        }
        else
        {
            fm = null;
        }

        return fm;
    }
    
    /// <summary>Loads the parameters from the MFPAG table.</summary>
    /// <returns>Returns true on success or false on error.</returns>
    boolean loadFormParams()
    {
        boolean result = true;
        String sqlStmt;
        SqlStatement st;

        sqlStmt = "Select PAGIDJ,     '', PAGFSC, PAGWDT, PAGHGT, PAGDSC, PAGFPG, PAGTIT, PAGPOS, PAGXPS, PAGYPS, PAGBCR, PAGSQL, PAGIMG, PAGPTH, PAGBIX, PAGBIY, PAGBIW, PAGBIH, PAGHDD, PAGBIM, PAGEVN, PAGXP2, PAGYP2, PAGWD2, PAGHG2, PAGVSC, PAGHSC, PAGTBR, PAGSBR, PAGACL From " + tablePrefix+ "MFPAG Where PAGIDJ = " + String.valueOf(pageId); 
                st = new SqlStatement(CDadosCarregados.database);

        if (st.execute(sqlStmt) == false)
        {
        	StringUtil.showError("Error reading the form parameters from database!\r\n" + st.errorMessage, this);
            st.close();
            return false;
        }

        st.moveFirst();
        if (st.isEof())
        {
            StringUtil.showError("Error reading the form parameters from database!\r\nRecord not found!", this);
            StringUtil.showError(sqlStmt, this);
            st.close();
            return false;
        }
        
        formTitle = st.getString(7);
        backgroundColor = StringUtil.parseColor(st.getString(11));
        
        backgroundPath = "";
        backgroundType = StringUtil.toInt(st.getString(20));
        backgroundOffsetX = StringUtil.toInt(st.getString(15));
        backgroundOffsetY = StringUtil.toInt(st.getString(16));
        // Background image: in its own folder when one is given, else in the base path
        if (st.getString( 13).equals("") == false)
        {
            if (st.getString(14).equals("") == false)
            {
                backgroundPath = StringUtil.normalizePath(st.getString( 14));
                backgroundPath = StringUtil.addTrailingSeparator(backgroundPath, false)+ st.getString(13);
            }
            else
            {

                backgroundPath = StringUtil.normalizePath(CDadosCarregados.basePath + "\\" + st.getString( 13));
            }
        }

        busy = StringUtil.toInt(st.getString( 8)) == 1;

        fixedSize = StringUtil.toInt(st.getString( 2)) == 1;
        hasPendingChange = StringUtil.toInt(st.getString( 28)) == 1;
        fullScreen = StringUtil.toInt(st.getString( 29)) == 1;
        refreshing = StringUtil.toInt(st.getString( 19)) == 1;
        adjustSoftInput = StringUtil.toInt(StringUtil.getField(st.getString( 30), 0, '\u0002')) == 1;

        
        drawing = StringUtil.toInt(StringUtil.getField(st.getString( 30), 1, '\u0002')) == 1;
        
        if (Build.VERSION.SDK_INT < 19) // If not Kit Kat or above
        {
            drawing = false;
        }
        
        flagA = StringUtil.toInt(st.getString( 26)) == 1;

        hasVScroll = StringUtil.toInt(st.getString( 27)) == 1;
        
        leftPositions[0] = StringUtil.toInt(st.getString(9));
        originY[0] = StringUtil.toInt(st.getString(10));
        widths[0] = StringUtil.toInt(st.getString(3));
        heights[0] = StringUtil.toInt(st.getString( 4));

        if (CDadosCarregados.orientationMode == 2)
        {
            leftPositions[1] = (int)(StringUtil.toInt(st.getString(9)) * (double)((double)CDadosCarregados.screenWidth / (double)CDadosCarregados.screenHeight));
            originY[1] = (int)(StringUtil.toInt(st.getString(10)) * (double)((double)CDadosCarregados.screenHeight / (double)CDadosCarregados.screenWidth));

            if (fixedSize)
            {
                heights[1] = StringUtil.toInt(st.getString(3));
                widths[1] = StringUtil.toInt(st.getString( 4));

                if (hasPendingChange)
                {
                    heights[1] -= CDadosCarregados.titleBarHeight;
                    widths[1] += CDadosCarregados.titleBarHeight;
                }

                if (fullScreen)
                {
                    heights[1] -= CDadosCarregados.statusBarHeight;
                    widths[1] += CDadosCarregados.statusBarHeight;
                }
            }
            else
            {
                heights[1] = (int)(StringUtil.toInt(st.getString( 4)) * (double)((double)CDadosCarregados.screenWidth / (double)CDadosCarregados.screenHeight));
                widths[1] = (int)(StringUtil.toInt(st.getString( 3)) * (double)((double)CDadosCarregados.screenHeight / (double)CDadosCarregados.screenWidth));
            }
        }
        else if (CDadosCarregados.orientationMode == 3)
        {
            leftPositions[1] = StringUtil.toInt(st.getString( 22));
            originY[1] = StringUtil.toInt(st.getString( 23));
            widths[1] = StringUtil.toInt(st.getString( 24));
            heights[1] = StringUtil.toInt(st.getString( 25));
        }

        scaleX = widths[1] / (double)widths[0];
        scaleY = heights[1] / (double)heights[0];
        
        if (fixedSize)
        {
            setTheme(android.R.style.Theme);
        }
        else if (!busy)
        {
            setTheme(garleno.doo.QSystem_demo.R.style.Theme_KDialog);
        }
        
        if (!refreshing)
        {
            setVisible(false);
        }
        String stmt;
        
        stmt = st.getString( 21);
        parseFlags(stmt);
       
        st.close();
        return result;
    }
}
