package com.milerel.kclientlibv40;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

public class CMyFormDlg extends Activity {
  static final String kCTRL_CONTAINER_DELIMITER = CDadosCarregados.paramSeparator;
  static final String kCTRL_DELIMITER = CDadosCarregados.listSeparator;
  static final String kCTRL_DELIMITER_2 = CDadosCarregados.fieldSeparator;
  boolean activeFlag;
  boolean pausedFlag;
  boolean closingFlag;
  int stateCode;
  SqlExpressionBuilder helper;
  CMyFormDlg ownerDialog;
  ControlHandlerEx controlHandler;
  boolean imageLoaded;
  boolean imageScaled;
  boolean imageChanged;
  boolean imageVisible;
  ImageView imageView;
  Bitmap currentBitmap;
  Bitmap previousBitmap;
  int[] currentPixels;
  int[] previousPixels;
  int tableCount;
  MenuItem[] tables;
  final Handler handler;

  void moveToPreviousRecord(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( tables[k].name.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.setOk(getItemStyle(ap));
      return;
    }


    if( !tables[nTable].isLoaded )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    if( !Utils.movePrevious(tables[nTable].recordSet) )
    {
      Utils.moveNext(tables[nTable].recordSet);

      CDadosCarregados.setError(getItemStyle(ap), -301, "Record not found or was already on first record!", "1.5", ap.actionId);
    }
    else
      CDadosCarregados.setOk(getItemStyle(ap));
  }

  void moveToNextRecord(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( tables[k].name.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.setOk(getItemStyle(ap));
      return;
    }


    if( !tables[nTable].isLoaded )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    if( !Utils.moveNext(tables[nTable].recordSet) )
    {
      CDadosCarregados.setError(getItemStyle(ap), -301, "Record not found!", "1.7", ap.actionId);
    }
    else
      CDadosCarregados.setOk(getItemStyle(ap));
  }

  void deleteRecord2(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( tables[k].name.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.setOk(getItemStyle(ap));
      return;
    }


    if( !tables[nTable].isLoaded )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    if( !Utils.deleteCurrentRecord(tables[nTable].recordSet) )
    {
      CDadosCarregados.setError(getItemStyle(ap), -301, "Record not found!", "1.9", ap.actionId);
    }
    else
      CDadosCarregados.setOk(getItemStyle(ap));
  }

  void locateRecord(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sTable = Utils.extractBetween("TBL(", tokens.nextToken(), ")");
    String sSearchFields = tokens.nextToken();

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( tables[k].name.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.setOk(getItemStyle(ap));
      return;
    }

    if( !tables[nTable].isLoaded )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    boolean bLocated = false;
    int nPos = 0;
    boolean bNotEqual = true;

    if( !sSearchFields.equals("") )
    {
      int numFields = Utils.countChar(sSearchFields, '\u0004') + 1;

      int[] aColIndex = new int[numFields];
      String[] aSearchFields = new String[numFields];
      // true: compared as text, false: compared as numbers
      boolean[] abCompareAsText = new boolean[numFields];

      int nCount = 0;


      Tokenizer tokens2 = new Tokenizer(sSearchFields, kCTRL_DELIMITER);

      while( tokens2.hasMoreTokens() )
      {
        String sFields = tokens2.nextToken();

        if( sFields.equals("") )
          break;

        Tokenizer tokens3 = new Tokenizer(sFields, kCTRL_DELIMITER_2);

        String sFieldName = tokens3.nextToken();

        abCompareAsText[nCount] = tokens3.nextToken().equals("1");

        if( abCompareAsText[nCount] )
          aSearchFields[nCount] = evalString(tokens3.nextToken(), getItemData(ap));
        else
          aSearchFields[nCount] = evalNumber(tokens3.nextToken(), getItemData(ap));

        aColIndex[nCount] = findControlIndex(sTable, sFieldName);

        ++nCount;
      }


      nPos = 0;
      int records = Utils.getRecordCount(tables[nTable].recordSet);

      for(nPos = 0; nPos < records; ++nPos)
      {
        bNotEqual = false;

        for(int k = 0; k < numFields; ++k)
        {
          if( abCompareAsText[k] )
          {
            if( !aSearchFields[k].equals(Utils.getFieldValue(tables[nTable].recordSet, aColIndex[k], nPos)) )
            {
              bNotEqual = true;
              break;
            }
          }
          else
          {
            if( Utils.toNumber(aSearchFields[k])
                != Utils.toNumber(Utils.getFieldValue(tables[nTable].recordSet, aColIndex[k], nPos)) )
            {
              bNotEqual = true;
              break;
            }
          }
        }

        if( !bNotEqual )
        {
          bLocated = true;
          break;
        }
      }
    }
    else
    {
      bLocated = true;
      nPos = 0;
    }

    if( !bLocated )
    {
      CDadosCarregados.setError(getItemStyle(ap), -301, "Record not found!", "1.1493", ap.actionId);
    }
    else if( !Utils.moveToPosition(tables[nTable].recordSet, nPos) )
    {
      CDadosCarregados.setError(getItemStyle(ap), -301, "Record not found!", "1.1494", ap.actionId);
    }
    else
      CDadosCarregados.setOk(getItemStyle(ap));
  }

  void revertRecord(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( tables[k].name.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.setOk(getItemStyle(ap));
      return;
    }

    int nPos = tables[nTable].recordSet.currentRow;


    if( !executeTableQuery(nTable, ap) )
      return;

    if( !Utils.moveToPosition(tables[nTable].recordSet, nPos) )
    {
      Utils.moveNext(tables[nTable].recordSet);
    }

    CDadosCarregados.setOk(getItemStyle(ap));
  }

  void setTableDefinition(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sTransType = tokens.nextToken();

    String sTable = Utils.extractBetween("TBL(", tokens.nextToken(), ")");

    int nAutomaticPosition = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    String sWhere = tokens.nextToken();

    int nPosition = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    String sOrder = tokens.nextToken();

    int k;

    for(k = 0; k < tableCount; ++k)
    {
      if( tables[k].name.equalsIgnoreCase(sTable) )
      {
        tables[k].transType = sTransType;

        if( sTransType.equals("2.4") )
        {
          tables[k].whereClause = sWhere;
          tables[k].orderClause = sOrder;
          tables[k].resolvedWhere = "";
          tables[k].resolvedOrder = "";
        }
        else
        {
          tables[k].whereClause = sWhere;
          tables[k].orderClause = sOrder;
          tables[k].resolvedWhere = "";
          tables[k].resolvedOrder = "";
        }

        break;
      }
    }
  }

  boolean executeTableQuery(int nTable, ActionParams ap)
  {
    String sTable = tables[nTable].baseQuery;

    String sSql;

    if( tables[nTable].transType.equals("2.4") )
    {
      StringHolder sqlHolder = new StringHolder(sTable);

      tables[nTable].resolvedWhere = helper.resolveSqlExpression(tables[nTable].whereClause, sqlHolder,
          tables[nTable].expressionMode, tables[nTable].expressionFlags, tables[nTable].expressionContext,
          getItemData(ap));

      tables[nTable].resolvedOrder = helper.resolveSqlExpression(tables[nTable].orderClause, sqlHolder,
          tables[nTable].expressionMode, tables[nTable].expressionFlags, tables[nTable].expressionContext,
          getItemData(ap));

      sSql = sqlHolder.value;

      String sWhere = tables[nTable].resolvedWhere;
      String sCmd = Utils.trimSpaces(sWhere);


      // A clause that starts with ORDER/GROUP BY still needs a condition before it
      if( Utils.left(sCmd, 8).equalsIgnoreCase("ORDER BY") )
      {
        tables[nTable].resolvedWhere = " 1=1 " + tables[nTable].resolvedWhere;
      }
      else if( Utils.left(sCmd, 8).equalsIgnoreCase("GROUP BY") )
      {
        tables[nTable].resolvedWhere = " 1=1 " + tables[nTable].resolvedWhere;
      }
      else if( Utils.left(sCmd, 9).equalsIgnoreCase("ORDER  BY") )
      {
        tables[nTable].resolvedWhere = " 1=1 " + tables[nTable].resolvedWhere;
      }
      else if( Utils.left(sCmd, 9).equalsIgnoreCase("GROUP  BY") )
      {
        tables[nTable].resolvedWhere = " 1=1 " + tables[nTable].resolvedWhere;
      }
    }
    else
    {
      StringHolder sqlHolder = new StringHolder(sTable);

      tables[nTable].resolvedWhere = helper.expandExpression(tables[nTable].whereClause, null, 1, 1, sqlHolder,
          tables[nTable].expressionMode, tables[nTable].expressionFlags, "", null, 0, null, 0);

      tables[nTable].resolvedOrder = evalString(tables[nTable].orderClause, (DataRecord) null);

      sSql = sqlHolder.value;
    }

    if( !tables[nTable].resolvedWhere.equals("") )
    {
      sSql = sSql + " Where " + tables[nTable].resolvedWhere;
    }

    if( !tables[nTable].resolvedOrder.equals("") )
    {
      sSql = sSql + " Order By " + tables[nTable].resolvedOrder;
    }

    boolean bSuccess;

    if( !tables[nTable].isRemote )
    {
      if( tables[nTable].databaseType == DatabaseType.SQLITE )
      {
        if( !CDadosCarregados.isDatabaseOpen(tables[nTable].databaseName) )
        {
          String sFailed = CDadosCarregados.openDatabase(tables[nTable].databaseName,
              tables[nTable].openMode, tables[nTable].databaseKey);

          if( !sFailed.equals("") )
          {
            CDadosCarregados.setError(getItemStyle(ap), -101,
                "Error executing query on table! Unable to connect to SQLite database!\r\n"
                    + sFailed, "1.1177", getItemId(ap));

            return false;
          }
        }
      }

      if( tables[nTable].recordSet.data != null )
      {
        ((DbCursor) tables[nTable].recordSet.data).close();

        tables[nTable].recordSet.data = null;
      }

      tables[nTable].isLoaded = false;

      DbCursor rs = new DbCursor(CDadosCarregados.sqliteDatabase);

      if( !rs.execute(sSql) )
      {
        CDadosCarregados.setError(getItemStyle(ap), -103,
            "Error executing query on table!\r\n" + rs.errorMessage + "\r\n" + sSql,
            "1.1178", getItemId(ap));

        rs.close();

        bSuccess = false;
      }
      else
      {
        getItemData(ap).queryInfo.rowCount = rs.getRowCount();

        tables[nTable].recordSet.remote = tables[nTable].isRemote;

        if( rs.getRowCount() > 0 )
        {
          tables[nTable].recordSet.data = rs;
        }
        tables[nTable].recordSet.recordCount = rs.getRowCount();
        tables[nTable].recordSet.columnCount = rs.getColumnCount();
        tables[nTable].recordSet.currentRow = -1;

        tables[nTable].isLoaded = true;

        bSuccess = true;
      }
    }
    else
    {
      if( tables[nTable].recordSet.data != null )
        tables[nTable].recordSet.data = null;

      tables[nTable].isLoaded = false;

      StringHolder sErrorMsg = new StringHolder("");

      IntHolder nHandle = new IntHolder(0);
      StringHolder sError = new StringHolder("");

      int code = CDadosCarregados.remoteDatabase.connect(nHandle,
          Utils.toInt(tables[nTable].connectionModeText),
          tables[nTable].serverAddress,
          Utils.toInt(tables[nTable].portText),
          Utils.toInt(tables[nTable].connectTimeoutText),
          Utils.toInt(tables[nTable].queryTimeoutText),
          tables[nTable].userName, tables[nTable].password,
          "", Utils.toInt(CDadosCarregados.globalTimeoutText),
          CDadosCarregados.clientId,
          tables[nTable].databaseType,
          tables[nTable].serverName,
          tables[nTable].databaseName,
          tables[nTable].dataSource,
          tables[nTable].databaseKey,
          tables[nTable].driverName,
          tables[nTable].schemaName,
          tables[nTable].catalogName,
          tables[nTable].characterSet,
          tables[nTable].providerName,
          tables[nTable].connectionOptions,
          sError, CDadosCarregados.remoteOptions);

      int nId = nHandle.value;

      if( code != 0 )
      {
        CDadosCarregados.setError(getItemStyle(ap), -201,
            "Error executing query on table! Unable to connect to remote database!\r\n"
                + sError.value, "1.1179", getItemId(ap));

        bSuccess = false;
      }
      else
      {
        int nResult = 0;


        nResult = CDadosCarregados.remoteDatabase.executeQuery(nId, sSql);

        if( nResult < 0 )
        {
          CDadosCarregados.remoteDatabase.getLastError(nId, sErrorMsg);

          CDadosCarregados.remoteDatabase.release(nId);

          CDadosCarregados.setError(getItemStyle(ap), -201,
              "Error connecting to remote database!\r\n" + sErrorMsg.value
                  + "\r\n" + sSql, "1.1587", getItemId(ap));

          bSuccess = false;
        }
        else if( nResult > 0 )
        {
          CDadosCarregados.remoteDatabase.getLastError(nId, sErrorMsg);

          CDadosCarregados.remoteDatabase.release(nId);

          CDadosCarregados.setError(getItemStyle(ap), -202,
              "Error executing query on table! Error executing an SQL query in a remote database!\r\n"
                  + sErrorMsg.value + "\r\n" + sSql, "1.1180",
              getItemId(ap));

          bSuccess = false;
        }
        else
        {
          getItemData(ap).queryInfo.rowCount = CDadosCarregados.remoteDatabase
              .getRowCount(nId);

          tables[nTable].recordSet.remote = tables[nTable].isRemote;

          if( CDadosCarregados.remoteDatabase.getRowCount(nId) > 0 )
          {
            tables[nTable].recordSet.data = CDadosCarregados.remoteDatabase.getResultData(nId);
          }
          tables[nTable].recordSet.recordCount = CDadosCarregados.remoteDatabase.getRowCount(nId);
          tables[nTable].recordSet.columnCount = CDadosCarregados.remoteDatabase.getColumnCount(nId);
          tables[nTable].recordSet.currentRow = -1;

          tables[nTable].isLoaded = true;

          CDadosCarregados.remoteDatabase.release(nId);

          bSuccess = true;
        }
      }
    }

    return bSuccess;
  }

  int findControlIndex(String sTable, String sAttrib)
  {
    int nCtrl = 0;
    int ret = -1;
    int k;
    int j = controlHandler.controlCount;

    ControlBase[] controls = controlHandler.controls;

    for(k = 0; k < j; ++k)
    {
      if( controls[k].tableName.equals("") )
      {
        continue;
      }

      if( controls[k].tableName.equalsIgnoreCase(sTable)
          && controls[k].expression.equals("") )
      {
        if( controls[k].fieldName.equalsIgnoreCase(sAttrib) )
        {
          ret = nCtrl;
          break;
        }

        ++nCtrl;
      }
    }

    return ret;
  }

  void queueControlUpdate(ActionParams ap, int row)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sControlsList = tokens.nextToken();
    String sType = tokens.nextToken();
    String sFormat = tokens.nextToken();
    int nPane;
    String sTmp;

    if( Utils.left(sTmp = tokens.nextToken(), 6).equalsIgnoreCase("PLANE(") )
      nPane = Utils.toInt(evalNumber(Utils.extractBetween("PLANE(", sTmp, ")"), getItemData(ap)));
    else 
      nPane = Utils.toInt(evalNumber(sTmp, getItemData(ap)));

    int nChangeType = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    switch( Utils.toInt(sType) )
    {
      case 1:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 2:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 3:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 4:
        sFormat = evalString(sFormat, getItemData(ap));
        break;
      case 5:
        sFormat = evalString(sFormat, getItemData(ap));
        break;
      case 6:
        sFormat = evalString(sFormat, getItemData(ap));
        break;
      case 7:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 8:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 9:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 10:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 11:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 12:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 13:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 14:
        sFormat = evalString(sFormat, getItemData(ap));
        break;
      case 15:
        sFormat = evalString(sFormat, getItemData(ap));
        break;
      case 16:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 17:
        sFormat = evalNumber(sFormat, getItemData(ap));
        break;
      case 18:
        sFormat = evalString(sFormat, getItemData(ap));
        break;
      case 19:
        sFormat = evalString(sFormat, getItemData(ap));
        break;

      default: 
        break;
    }

    tokens = new Tokenizer(sControlsList, kCTRL_DELIMITER);

    BondResult result = new BondResult(false);

    Utils.runOnHandler(true, handler, new ColumnQueryTask(this,
        tokens, result, row, ap, nPane, sType, sFormat, nChangeType));
  }

  void queueDynamicUpdate(ActionParams ap, int row)
  {
    boolean bApplyFormatNow = false;

    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sName = tokens.nextToken();
    String sType = tokens.nextToken();
    String sFormat = tokens.nextToken();

    if( sName.equalsIgnoreCase("CURRENTCTRL") )
      sName = "CTRL(" + Utils.toText((long) row) + ")";
    else if( Utils.left(sName, 8).equalsIgnoreCase("DYN_CTRL") )
    {
      String sNewFieldName = evalString(
          Utils.mid(sName, 9, sName.length() - 10), getItemData(ap));

      int nId = controlHandler.indexOfControl(sNewFieldName);

      if( nId < 0 )
        return;

      sName = "CTRL(" + Utils.toText(nId) + ")";
    }

    int nTmp = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    switch( Utils.toInt(sType) )
    {
      case 1:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 13:
      case 16:
      case 17:
        break;
      case 4:
        bApplyFormatNow = true;
        break;
      case 5:
        bApplyFormatNow = true;
        break;
      case 6:
        bApplyFormatNow = true;
        break;
      case 14:
        bApplyFormatNow = true;
        break;
      case 15:
        bApplyFormatNow = true;
        break;
      case 18:
        bApplyFormatNow = true;
        break;
      case 19:
        bApplyFormatNow = true;
        break;
      default:
        bApplyFormatNow = true;
        break;
    }

    Utils.runOnHandler(true, handler,
        new ControlPropertyReader(this, sName,
            sType, sFormat, bApplyFormatNow, ap, nTmp));
  }

  boolean saveDrawImage(ActionParams ap)
  {
    boolean success = false;

    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");
    String sFilename = evalString(tokens.nextToken(), getItemData(ap));
    int nType = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    switch( nType )
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        break;
      default: 
        // Image type taken from the file extension
        if( Utils.right(sFilename, 3).equalsIgnoreCase("JPG") ||
            Utils.right(sFilename, 4).equalsIgnoreCase("JPEG") )
        {
          nType = 2;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("GIF") )
        {
          nType = 3;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PCX") )
        {
          nType = 4;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PNG") )
        {
          nType = 5;
        }
        else
          nType = 1;
    }

    int nControlId = Utils.toInt(sName);

    for(int k = 0; k < controlHandler.typeTwelveCount; ++k)
    {
      if( controlHandler.typeTwelveControls[k].controlId != nControlId )
        continue;

      DataCursor err = new DataCursor();

      boolean bRet = saveDrawToDb(sFilename, nType,
          controlHandler.typeTwelveControls[k], err);

      if( !bRet )
      {
        CDadosCarregados.setError(getItemStyle(ap),
            err.errorCode, err.errorMessage, "1.2024;" + err.errorLocation, ap.actionId);
      }
      else
      {
        CDadosCarregados.setOk(getItemStyle(ap));
        success = true;
      }

      return success;
    }

    CDadosCarregados.setError(getItemStyle(ap), -310,
        "Error saving draw!\r\nControl not found", "1.2029", ap.actionId);

    return success;
  }

  boolean saveDrawToDb(String sFilename, int nType, GraphElement cb, DataCursor err)
  {
    BondResult result = new BondResult(true);

    Utils.runOnHandler(true, handler, new SaveFileWithDbTask(this, cb,
        sFilename, nType, err, result));

    return result.value;
  }

  boolean saveDrawControl(ActionParams ap)
  {
    boolean success = true;

    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");
    String sFilename = evalString(tokens.nextToken(), getItemData(ap));
    int nType = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    switch( nType )
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        break;
      default: 
        // Image type taken from the file extension
        if( Utils.right(sFilename, 3).equalsIgnoreCase("JPG") ||
            Utils.right(sFilename, 4).equalsIgnoreCase("JPEG") )
        {
          nType = 2;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("GIF") )
        {
          nType = 3;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PCX") )
        {
          nType = 4;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PNG") )
        {
          nType = 5;
        }
        else
          nType = 1;
    }

    int controlId = Utils.toInt(sControlName);


    BarcodeConfig cb = controlHandler.findItemById(controlId);

    if( cb == null )
    {
      CDadosCarregados.setError(getItemStyle(ap), -310,
          "Error saving draw!\r\nControl not found", "1.137", ap.actionId);

      success = false;
    }
    else
    {
      DataCursor err = new DataCursor();

      if( !saveDrawToInfo(sFilename, nType, cb, err) )
      {
        CDadosCarregados.setError(getItemStyle(ap), err.errorCode, err.errorMessage,
            "1.136;" + err.errorLocation, ap.actionId);

        success = false;
      }
      else
      {
        CDadosCarregados.setOk(getItemStyle(ap));
        success = true;
      }
    }

    return success;
  }

  boolean saveDrawToInfo(String sFilename, int nType, BarcodeConfig cb, DataCursor err)
  {
    BondResult result = new BondResult(true);

    Utils.runOnHandler(true, handler, new SaveFileWithStoreTask(this, cb,
        sFilename, nType, err, result));

    return result.value;
  }

  boolean setControlBounds(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);
    boolean bRet;

    int controlId = Utils.toInt(Utils.extractBetween("CTRL(", tokens.nextToken(), ")"));

    int x = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int y = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);
    int w = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int h = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);

    BarcodeConfig cb = controlHandler.findItemById(controlId);

    bRet = false;

    if( cb != null )
    {
      Utils.runOnHandler(true, handler, new FormLayoutTask(this, cb, x, y, w, h));

      bRet = true;
    }

    return bRet;
  }

  void setControlText(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");

    int x = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int y = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);
    int w = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int h = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);

    String sText = evalString(tokens.nextToken(), getItemData(ap));
    String sFont = evalNumber(tokens.nextToken(), getItemData(ap));
    boolean bAlignTop = Utils.toLong(evalNumber(tokens.nextToken(), getItemData(ap))) == 1L;
    String sName = evalString(tokens.nextToken(), getItemData(ap));

    int controlId = Utils.toInt(sControlName);


    BarcodeConfig cb = controlHandler.findItemById(controlId);

    if( cb != null )
    {
      Utils.runOnHandler(true, handler, new ControlAddTask(this, cb,
          x, y, w, h, sText, sFont, bAlignTop, sName));
    }
  }

  void setControlStyle(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");

    int x = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int y = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);
    int w = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int h = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);

    String sText = evalString(tokens.nextToken(), getItemData(ap));
    String sFont = evalNumber(tokens.nextToken(), getItemData(ap));
    boolean bAlignTop = Utils.toLong(evalNumber(tokens.nextToken(), getItemData(ap))) == 1L;
    String sName = evalString(tokens.nextToken(), getItemData(ap));

    int controlId = Utils.toInt(sControlName);


    BarcodeConfig cb = controlHandler.findItemById(controlId);

    if( cb != null )
    {
      Utils.runOnHandler(true, handler, new ControlUpdateTask(this, cb,
          x, y, w, h, sText, sFont, bAlignTop, sName));
    }
  }

  void setControlRange(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), kCTRL_CONTAINER_DELIMITER);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");

    int x = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int y = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);
    int w = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 1);
    int h = scaleCoordinate(Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap))), 2);

    String sProgress = evalString(tokens.nextToken(), getItemData(ap));
    int nMin = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));
    int nMax = Utils.toInt(evalNumber(tokens.nextToken(), getItemData(ap)));

    int controlId = Utils.toInt(sControlName);


    BarcodeConfig cb = controlHandler.findItemById(controlId);

    if( cb != null )
    {
      Utils.runOnHandler(true, handler, new ControlInsertTask(this, cb,
          x, y, w, h, sProgress, nMin, nMax));
    }

  }

}
