package com.milerel.kclientlibv40;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Handler;

/**
 * Activity that runs form actions for sensors, NFC tags and Bluetooth. Each action takes
 * positional arguments from the item text, split on fieldDelimiter, so the order of nextToken
 * calls fixes the argument layout. Every action here except connectNfc and disconnectNfc ends with
 * exactly one reportSuccess or reportError.
 */
public class CMyFormDlg extends Activity
{
   /**
    * Shares CDadosCarregados.separator so that argument strings built elsewhere split on the same
    * delimiter here.
    */
   static final String fieldDelimiter = CDadosCarregados.separator;
   int pageId;
   CacheStore helper;
   CMyFormDlg parentForm;
   Runnable pendingAction;
   final Handler uiHandler;

   public void getSensorValue(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String sensorId = t.nextToken();

      String tmp = formatValueCompact(sensorId, getItemStyle(params));
      int sensorType = Utils.parseInt(tmp);
      SensorType sensorType2 = SensorTypeMapper.fromCode(sensorType);

      // When no sensor object exists, nothing is read and success is still reported.
      if (CDadosCarregados.sensors != null)
      {
         String sensorValue;
         if (sensorType2 == SensorType.UNDEFINED)
         {
            // fromCode yields UNDEFINED for codes it does not map. Mapped types that have no
            // branch below fall through to success.
            CDadosCarregados.reportError(getErrorContext(params), -1, "Unrecognized Sensor Type parameter!", "1.2069", params.searchNode);
            return;
         }
         else if (sensorType2 == SensorType.Accelerometer)
         {
            sensorValue = CDadosCarregados.sensors.readAccelerometer();
            // Each read method returns an empty string on success, or the error text, which is
            // reported unchanged under a code specific to that sensor.
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2070", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Gyroscope)
         {
            sensorValue = CDadosCarregados.sensors.readGyroscope();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2071", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Magnetic)
         {
            sensorValue = CDadosCarregados.sensors.readMagnetic();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2072", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Orientation)
         {
            sensorValue = CDadosCarregados.sensors.readOrientation();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2073", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Proximity)
         {
            sensorValue = CDadosCarregados.sensors.readProximity();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2074", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.AmbientTemperature)
         {
            sensorValue = CDadosCarregados.sensors.readAmbientTemperature();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2075", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Light)
         {
            sensorValue = CDadosCarregados.sensors.readLight();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2076", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.AtmosphericPressure)
         {
            sensorValue = CDadosCarregados.sensors.readAtmosphericPressure();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2077", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.RelativeHumidity)
         {
            sensorValue = CDadosCarregados.sensors.readRelativeHumidity();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2078", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Activity)
         {
            sensorValue = CDadosCarregados.sensors.readActivity();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2079", params.searchNode);
               return;
            }
         }
         else if (sensorType2 == SensorType.Pedometer)
         {
            sensorValue = CDadosCarregados.sensors.readPedometer();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, sensorValue, "1.2080", params.searchNode);
               return;
            }
         }
      }

      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void connectNfc(ActionParams params)
   {
      // The connection work is handed to uiHandler through Utils.postToHandler instead of running
      // in this call. Any result is therefore produced by NfcConnectAction, not here.
      Utils.postToHandler(true, uiHandler, new NfcConnectAction(this, params));
   }

   public void disconnectNfc(ActionParams params)
   {
      // Disconnect is deferred to uiHandler in the same way as connect.
      Utils.postToHandler(true, uiHandler, new NfcDisconnectAction(this, params));
   }

   public void publishNfcMessage(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String nfcAction = t.nextToken();
      String tmp = formatValueCompact(nfcAction, getItemStyle(params));
      int nfcAction2 = Utils.parseInt(tmp);
      String nfcType = t.nextToken();
      tmp = formatValueCompact(nfcType, getItemStyle(params));
      int nfcType2 = Utils.parseInt(tmp);
      String nfcMessage = t.nextToken();
      nfcMessage = formatValue(nfcMessage, getItemStyle(params));

      // Arguments are parsed first, but nothing reaches the NFC object unless a connection exists.
      if (CDadosCarregados.nfc == null)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Not connected to NFC device!", "1.2083", params.searchNode);
         return;
      }
      String errorMsg;
      // Action 2 stops publishing, and the type and message tokens are then ignored. Any other
      // action value publishes.
      if (nfcAction2 == 2)
      {
         errorMsg = CDadosCarregados.nfc.stopPublishing();
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Error stoping message publishing!\r\n" + errorMsg, "1.2084", params.searchNode);
            return;
         }
      }
      else
      {
         // Type 2 publishes the message as NDEF; every other value publishes it as text.
         if (nfcType2 == 2)
            errorMsg = CDadosCarregados.nfc.publishNdefMessage(nfcMessage);
         else
            errorMsg = CDadosCarregados.nfc.publishTextMessage(nfcMessage);
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Error publishing message!\r\n" + errorMsg, "1.2085", params.searchNode);
            return;
         }
      }
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void writeNdefRecord(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String sourceFormat = t.nextToken();
      String tmp = formatValueCompact(sourceFormat, getItemStyle(params));
      int sourceFormat2 = Utils.parseInt(tmp);
      String sourceMessage = t.nextToken();
      sourceMessage = formatValue(sourceMessage, getItemStyle(params));
      String resultMessage = t.nextToken();
      // resultMessage is used unformatted as the name of the field that receives the built
      // message.
      String message = t.nextToken();
      tmp = formatValueCompact(message, getItemStyle(params));
      int messageType2 = Utils.parseInt(tmp);

   
      // extract the input source
      NdefMessage originalRecord = null;
      
      // Only source format 2 loads an existing message to append to. Any other value starts a new
      // message that holds just the new record.
      if (sourceFormat2 == 2)
      {
         try
         {
            originalRecord = new NdefMessage(Utils.stringToBytes(sourceMessage));
         }
         catch (Exception e)
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Error loading source message!\r\n" + Utils.exceptionText(e), "1.2086", params.searchNode);
            return;
         }
      }

      // create the record
      NdefRecord newRecord;
      try
      {
         // Record type codes: 1 custom, 2 URI, 3 text, 4 MIME, 5 smart poster, 6 external. Each
         // branch reads its own trailing tokens after the four fixed ones. Example for custom:
         // sourceFormat, source, resultField, 1, tnf, type, payload, id.
         if (messageType2 == 1) // custom
         {
            String tnf = t.nextToken();
            tmp = formatValueCompact(tnf, getItemStyle(params));
            int tnf2 = Utils.parseInt(tmp);
            // TNF is a 3-bit field in NDEF, so only 0..7 are accepted. Combinations that
            // NdefRecord rejects throw and are reported as 1.2089.
            if ((tnf2<0) || (tnf2>0x07))
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, "Invalid TNF type specifyed!", "1.2087", params.searchNode);
               return;
            }
            String type = t.nextToken();
            type = formatValue(type, getItemStyle(params));
            byte[] type_b = Utils.stringToBytes(type);
            String payload = t.nextToken();
            payload = formatValue(payload, getItemStyle(params));
            byte[] payload_b = Utils.stringToBytes(payload);
            String id = t.nextToken();
            id = formatValue(id, getItemStyle(params));
            byte[] id_b = Utils.stringToBytes(id);
            newRecord = new NdefRecord((short)tnf2, type_b, id_b, payload_b);
         }
         else if (messageType2 == 2) // uri
         {
            String uri = t.nextToken();
            uri = formatValue(uri, getItemStyle(params));
            newRecord = NdefRecord.createUri(uri);
            String id = t.nextToken();
            id = formatValue(id, getItemStyle(params));
            byte[] id_b = Utils.stringToBytes(id);
            // createUri builds the record without an id. When an id is given, the record is
            // rebuilt with the same TNF, type and payload plus that id.
            if (id_b != null)
               newRecord = new NdefRecord(newRecord.getTnf(), newRecord.getType(), id_b, newRecord.getPayload());
         }
         else if (messageType2 == 3) // text
         {
            String language = t.nextToken();
            language = formatValue(language, getItemStyle(params));
            String text = t.nextToken();
            text = formatValue(text, getItemStyle(params));
            // "T" with TNF 0x01 (well known) is the NDEF text record type; readNdefMessage checks
            // both values.
            byte[] type_b = Utils.stringToBytes("T");
            String id = t.nextToken();
            id = formatValue(id, getItemStyle(params));
            byte[] id_b = Utils.stringToBytes(id);
         
            byte[] language_b = Utils.textToBytes(language);
            byte[] text_b = Utils.textToBytes(text);
            byte[] payload_b = new byte[1+language_b.length+text_b.length];
            payload_b[0] = 0;
            // Bit 7 of the status byte is the encoding flag. Clearing it marks the text as UTF-8,
            // which readNdefMessage decodes with the same rule.
            payload_b[0] &= 0x7F; // utf-8
            // Bits 0-5 of the status byte hold the language code length, so the language code must
            // be at most 63 bytes. A longer length is cut by the mask, e.g. 64 becomes 0, and the
            // header then disagrees with the copied bytes. Example: language "en" and text "Hi"
            // give status 0x02 and payload 02 'e' 'n' 'H' 'i'.
            payload_b[0] |= (byte)(((byte)language_b.length) & 0x3F); // language code length
            System.arraycopy( language_b, 0, payload_b, 1, language_b.length );
            System.arraycopy( text_b, 0, payload_b, 1+language_b.length, text_b.length );
            newRecord = new NdefRecord((short)0x01, type_b, id_b, payload_b);
         }
         else if (messageType2 == 4) // mime
         {
            String mimeType = t.nextToken();
            mimeType = formatValue(mimeType, getItemStyle(params));
            String mimeData = t.nextToken();
            mimeData = formatValue(mimeData, getItemStyle(params));
            newRecord = NdefRecord.createMime(mimeType, Utils.stringToBytes(mimeData));
            String id = t.nextToken();
            id = formatValue(id, getItemStyle(params));
            byte[] id_b = Utils.stringToBytes(id);
            if (id_b != null)
               newRecord = new NdefRecord(newRecord.getTnf(), newRecord.getType(), id_b, newRecord.getPayload());
         }
         else if (messageType2 == 5) // smart poster
         {
            // "Sp" with TNF 0x01 is the smart poster type. spData is used as the payload bytes
            // unchanged, so it must already hold the poster's encoded content.
            byte[] type_b = Utils.stringToBytes("Sp");
            String spData = t.nextToken();
            spData = formatValue(spData, getItemStyle(params));
            byte[] spData_b = Utils.stringToBytes(spData);
            String id = t.nextToken();
            id = formatValue(id, getItemStyle(params));
            byte[] id_b = Utils.stringToBytes(id);
            newRecord = new NdefRecord((short)0x01, type_b, id_b, spData_b);
         }
         else if (messageType2 == 6) // external
         {
            String domain = t.nextToken();
            domain = formatValue(domain, getItemStyle(params));
            String streamType = t.nextToken();
            streamType = formatValue(streamType, getItemStyle(params));
            String externalData = t.nextToken();
            externalData = formatValue(externalData, getItemStyle(params));
            byte[] externalData_b = Utils.stringToBytes(externalData);
            // createExternal combines domain and type into a "domain:type" record type, which
            // readNdefMessage splits again at the colon.
            newRecord = NdefRecord.createExternal(domain, streamType, externalData_b);
            String id = t.nextToken();
            id = formatValue(id, getItemStyle(params));
            byte[] id_b = Utils.stringToBytes(id);
            if (id_b != null)
               newRecord = new NdefRecord(newRecord.getTnf(), newRecord.getType(), id_b, newRecord.getPayload());
         }
         else
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Invalid message type parameter!", "1.2088", params.searchNode);
            return;
         }
      }
      catch (Exception e)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error creating Ndef record!\r\n" + Utils.exceptionText(e), "1.2089", params.searchNode);
         return;
      }
      

      // set up the Ndef message
      NdefMessage message2;
      try
      {
         // With no source message, the result holds only the new record.
         if (originalRecord == null)
         {
            message2 = new NdefMessage(newRecord);
         }
         else
         {
            // The source records keep their order, and the new record is always appended last.
            NdefRecord[] currentRecords = originalRecord.getRecords();
            NdefRecord[] newRecords = new NdefRecord[currentRecords.length+1];
            System.arraycopy(currentRecords, 0, newRecords, 0, currentRecords.length);
            newRecords[currentRecords.length] = newRecord;
            message2 = new NdefMessage(newRecords);
         }
      }
      catch (Exception e)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error adding Ndef record to Ndef message!\r\n" + Utils.exceptionText(e), "1.2092", params.searchNode);
         return;
      }
   
      // Stores the serialized message with bytesToString, the form that stringToBytes reads back
      // when it is passed as a source here or to readNdefMessage.
      setFieldValue(resultMessage, Utils.bytesToString(message2.toByteArray()), true, true, getItemStyle(params));
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void readNdefMessage(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String sourceMessage = t.nextToken();
      sourceMessage = formatValue(sourceMessage, getItemStyle(params));
      String messageType = t.nextToken();
      String tmp = formatValueCompact(messageType, getItemStyle(params));
      int messageType2 = Utils.parseInt(tmp);
            
      NdefMessage originalRecord;
      try
      {
         originalRecord = new NdefMessage(Utils.stringToBytes(sourceMessage));
      }
      catch (Exception e)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error loading message!\r\n" + Utils.exceptionText(e), "1.2093", params.searchNode);
         return;
      }
   
      // Option 0 only counts records, and its next token is the result field rather than a record
      // index.
      if (messageType2 == 0)
      {
         // get the records count
         setFieldValue(t.nextToken(), Utils.intToString(originalRecord.getRecords().length), true, false, getItemStyle(params));
      }
      else
      {
         String messageIndex = t.nextToken();
         tmp = formatValueCompact(messageIndex, getItemStyle(params));
         // The record index is 1-based for the caller: 1 selects records[0].
         int messageIndex2 = Utils.parseInt(tmp) - 1;

         NdefRecord[] records = originalRecord.getRecords();
         // Rejects indexes outside 1..record count. An empty record array fails for every index.
         if ((messageIndex2 < 0) || (messageIndex2 >= records.length))
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Invalid record index!", "1.2094", params.searchNode);
            return;
         }
         NdefRecord record = records[messageIndex2];
      
         if (messageType2 == 1) // custom
         {
            String tnfField = t.nextToken();
            String typeField = t.nextToken();
            String payloadField = t.nextToken();
            String idField = t.nextToken();
            setFieldValue(tnfField, Utils.intToString(record.getTnf()), true, false, getItemStyle(params));
            setFieldValue(typeField, Utils.bytesToString(record.getType()), true, true, getItemStyle(params));
            setFieldValue(payloadField, Utils.bytesToString(record.getPayload()), true, true, getItemStyle(params));
            setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemStyle(params));
         }
         else if (messageType2 == 2) // uri
         {
            String uriField = t.nextToken();
            String idField = t.nextToken();
         
            try
            {
               // toUri returns null for records it does not recognise as URIs. That case is turned
               // into an exception so it is reported under the same code as parse failures.
               Uri originalData = record.toUri();
               if (originalData == null)
                  throw new Exception("Message does not contain recognized Uri record type!");
               setFieldValue(uriField, originalData.toString(), true, true, getItemStyle(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemStyle(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, "Error parsing record for Uri or it is not an URI record!\r\n" + Utils.exceptionText(e), "1.2095", params.searchNode);
               return;
            }
         }
         else if (messageType2 == 3) // text
         {
            String encodingField = t.nextToken();
            String textField = t.nextToken();
            String idField = t.nextToken();
         
            try
            {
               // 0x1 is TNF well known; a text record must also have RTD type "T".
               if (record.getTnf() != 0x1)
                  throw new Exception("Message is not TNF Well known type");
               if (!Utils.bytesToString(record.getType()).equalsIgnoreCase("T"))
                  throw new Exception("Message RTD type is not \"T\"!");
                  
               byte[] bTextData = record.getPayload();
               // Status byte as written by writeNdefRecord: bit 7 clear means UTF-8, set means
               // UTF-16; bits 0-5 give the language length. An empty payload throws here and is
               // reported as 1.2096.
               String encoding = ((bTextData[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
               int languageLength = bTextData[0] & 0x3F;
               // The language code always sits right after the status byte and is read as UTF-8,
               // whatever the text encoding. Example: payload 02 'e' 'n' 'H' 'i' gives language
               // "en" and text "Hi".
               String language = new String(bTextData, 1, languageLength, "UTF-8");
               // The text runs from after the language code to the end of the payload. A language
               // length larger than the payload makes this throw, which is reported as 1.2096.
               String text = new String(bTextData, languageLength+1, bTextData.length-languageLength-1, encoding);
            
               // The language code goes into the field named encodingField; the encoding itself is
               // not returned.
               setFieldValue(encodingField, language, true, true, getItemStyle(params));
               setFieldValue(textField, text, true, true, getItemStyle(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemStyle(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, "Error parsing record for Text or it is not a Text record!\r\n" + Utils.exceptionText(e), "1.2096", params.searchNode);
               return;
            }
         }
         else if (messageType2 == 4) // mime
         {
            String mimeTypeField = t.nextToken();
            String mimePayloadField = t.nextToken();
            String idField = t.nextToken();
        
            try
            {
               // toMimeType returns null for non-MIME records; that is reported the same way as a
               // parse failure.
               String mimeType = record.toMimeType();
               if (mimeType == null)
                  throw new Exception("Message cannot be parsed to a mime type!");
               setFieldValue(mimeTypeField, mimeType, true, true, getItemStyle(params));
               setFieldValue(mimePayloadField, Utils.bytesToString(record.getPayload()), true, true, getItemStyle(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemStyle(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, "Error parsing record for Mime!\r\n" + Utils.exceptionText(e), "1.2097", params.searchNode);
               return;
            }
         }
         else if (messageType2 == 5) // smart poster
         {
            String spField = t.nextToken();
            String idField = t.nextToken();
         
            try
            {
               // Same TNF and type check as the writer uses for "Sp" records; the payload is
               // returned without further parsing.
               if (record.getTnf() != 0x1)
                  throw new Exception("Message is not TNF Well known type");
               if (!Utils.bytesToString(record.getType()).equalsIgnoreCase("Sp"))
                  throw new Exception("Message RTD type is not \"Sp\"!");
                  
               setFieldValue(spField, Utils.bytesToString(record.getPayload()), true, true, getItemStyle(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemStyle(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, "Error parsing record for Smart Poster or it is not a Smart Poster record!\r\n" + Utils.exceptionText(e), "1.2098", params.searchNode);
               return;
            }
         }
         else if (messageType2 == 6) // external
         {
            String domainField = t.nextToken();
            String typeField = t.nextToken();
            String payloadField = t.nextToken();
            String idField = t.nextToken();
        
            try
            {
               // 0x4 is TNF external type.
               if (record.getTnf() != 0x4)
                  throw new Exception("Message is not TNF External type");
               String type = Utils.bytesToString(record.getType());
               // A type with a colon is split into domain and type. A type with only a dot is
               // taken as a bare domain. Anything else is taken as a bare type with an empty
               // domain.
               if (type.indexOf(':') >= 0)
               {
                  setFieldValue(domainField, Utils.substringBefore(type, ":"), true, true, getItemStyle(params));
                  setFieldValue(typeField, Utils.substringAfter(type, ":"), true, true, getItemStyle(params));
               }
               else if (type.indexOf('.') >= 0)
               {
                  setFieldValue(domainField, type, true, true, getItemStyle(params));
                  setFieldValue(typeField, "", true, true, getItemStyle(params));
               }
               else
               {
                  setFieldValue(domainField, "", true, true, getItemStyle(params));
                  setFieldValue(typeField, type, true, true, getItemStyle(params));
               }                  
               setFieldValue(payloadField, Utils.bytesToString(record.getPayload()), true, true, getItemStyle(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemStyle(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getErrorContext(params), -1, "Error parsing record for External Type!\r\n" + Utils.exceptionText(e), "1.2099", params.searchNode);
               return;
            }
         }
         else
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Invalid option parameter!", "1.2100", params.searchNode);
            return;
         }
      }
   
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void getTagType(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String returnField = t.nextToken();

      if (CDadosCarregados.nfc == null)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Not connected to NFC device!", "1.2101", params.searchNode);
         return;
      }
      IntHolder tagTypeH = new IntHolder(0);
      // The tag type comes back through tagTypeH. An empty string means success.
      String errorMsg = CDadosCarregados.nfc.getTagType(tagTypeH);
      if (!errorMsg.equals(""))
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error retrieving tag type!\r\n" + errorMsg, "1.2102", params.searchNode);   
         return;
      }
      setFieldValue(returnField, Utils.intToString(tagTypeH.value), true, false, getItemStyle(params));
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void readTagData(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String methodType = t.nextToken();
      String tmp = formatValueCompact(methodType, getItemStyle(params));
      int methodType2 = Utils.parseInt(tmp);
      String metodReturn = t.nextToken();
      tmp = formatValueCompact(metodReturn, getItemStyle(params));
      int methodReturn2 = Utils.parseInt(tmp);
      String blockIndex = t.nextToken();
      tmp = formatValueCompact(blockIndex, getItemStyle(params));
      int blockIndex2 = Utils.parseInt(tmp);
      String blockCount = t.nextToken();
      tmp = formatValueCompact(blockCount, getItemStyle(params));
      int blockCount2 = Utils.parseInt(tmp);
      String returnField = t.nextToken();
      String encodeField = t.nextToken();
      tmp = formatValueCompact(encodeField, getItemStyle(params));
      boolean encodeField2 = Utils.parseLong(tmp)==1;

      if (CDadosCarregados.nfc == null)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Not connected to NFC device!", "1.2103", params.searchNode);
         return;
      }
      String errorMsg;
      StringHolder returnData = new StringHolder("");
      // Return mode 2 reads blockCount blocks starting at blockIndex. Any other value reads the
      // tag ID, and the block arguments and encode flag are ignored.
      if (methodReturn2 == 2)
      {
         errorMsg = CDadosCarregados.nfc.readTagData(methodType2, blockIndex2, blockCount2, returnData);
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Error reading tag data!\r\n" + errorMsg, "1.2104", params.searchNode);   
            return;
         }
         // Only block data is passed through encodeData when the encode flag is 1; tag IDs are
         // stored as returned.
         if (encodeField2)
            returnData.value = Utils.encodeData(returnData.value, false);   
      }
      else
      {
         errorMsg = CDadosCarregados.nfc.readTagId(methodType2, returnData);
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Error reading tag ID!\r\n" + errorMsg, "1.2105", params.searchNode);   
            return;
         }
      }
      setFieldValue(returnField, returnData.value, true, true, getItemStyle(params));
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void writeTagData(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String methodType = t.nextToken();
      String tmp = formatValueCompact(methodType, getItemStyle(params));
      int methodType2 = Utils.parseInt(tmp);
      String blockIndex = t.nextToken();
      tmp = formatValueCompact(blockIndex, getItemStyle(params));
      int blockIndex2 = Utils.parseInt(tmp);
      String blockData = t.nextToken();
      blockData = formatValue(blockData, getItemStyle(params));
      String encodeField = t.nextToken();
      tmp = formatValueCompact(encodeField, getItemStyle(params));
      boolean encodeField2 = Utils.parseInt(tmp)==1;

      if (CDadosCarregados.nfc == null)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Not connected to NFC device!", "1.2106", params.searchNode);
         return;
      }
      // With the encode flag set, the data is decoded before it is written, the reverse of the
      // encoding readTagData applies.
      if (encodeField2)
         blockData = Utils.decodeData(blockData);
      String errorMsg;
      errorMsg = CDadosCarregados.nfc.writeTagData(methodType2, blockIndex2, blockData);
      if (!errorMsg.equals(""))
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error writing tag data!\r\n" + errorMsg, "1.2107", params.searchNode);   
         return;
      }
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void startBluetoothDiscovery(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String friendlyNameField = t.nextToken();
      String deviceStateField = t.nextToken();
      String deviceTypeField = t.nextToken();

      // Stops and drops any running discovery first, so only one discovery controller is ever
      // held.
      if (CDadosCarregados.bluetoothDiscovery != null)
      {
         CDadosCarregados.bluetoothDiscovery.stopDiscovery();
         CDadosCarregados.bluetoothDiscovery = null;
      }
      CDadosCarregados.bluetoothDiscovery = new BluetoothController();
      // startDiscovery returns 0 on success. On failure the controller is dropped so a later stop
      // does not act on it.
      if (CDadosCarregados.bluetoothDiscovery.startDiscovery(friendlyNameField, deviceStateField, deviceTypeField) != 0)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error starting bluetooth device disconvery!\r\n" + CDadosCarregados.bluetoothDiscovery.lastError, "1.2181", params.searchNode);   
         CDadosCarregados.bluetoothDiscovery = null;
         return;
      }
      
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   /**
    * Clears bluetoothDiscovery whether or not the stop succeeds. When no discovery is running, it
    * reports success.
    */
   public void stopBluetoothDiscovery(ActionParams params)
   {
      if (CDadosCarregados.bluetoothDiscovery != null)
      {
         if (CDadosCarregados.bluetoothDiscovery.stopDiscovery() != 0)
         {
            CDadosCarregados.reportError(getErrorContext(params), -1, "Error stoping bluetooth device disconvery!\r\n" + CDadosCarregados.bluetoothDiscovery.lastError, "1.2182", params.searchNode);   
            CDadosCarregados.bluetoothDiscovery = null;
            return;
         }
         CDadosCarregados.bluetoothDiscovery = null;
      }
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void pairBluetoothDevice(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String deviceId = t.nextToken();
      deviceId = formatValue(deviceId, getItemStyle(params));

      // The pairing controller is kept in bluetoothPairing even when pair fails.
      CDadosCarregados.bluetoothPairing = new BluetoothController();
      if (CDadosCarregados.bluetoothPairing.pair(deviceId) != 0)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error pairing bluetooth device!\r\n" + CDadosCarregados.bluetoothPairing.lastError, "1.2183", params.searchNode);   
         return;
      }
      
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }

   public void getBluetoothPairingState(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String deviceId = t.nextToken();
      deviceId = formatValue(deviceId, getItemStyle(params));
      String pairedState = t.nextToken();

      // Uses a local controller, so the state query leaves bluetoothPairing untouched.
      BluetoothController ctrl = new BluetoothController();
      BondResult isPaired = new BondResult(false);
      if (ctrl.getBondState(deviceId, isPaired) != 0)
      {
         CDadosCarregados.reportError(getErrorContext(params), -1, "Error determining pairing state!\r\n" + ctrl.lastError, "1.2187", params.searchNode);   
         CDadosCarregados.bluetoothDiscovery = null;
         return;
      }
      // Stores "1" when bonded and "0" otherwise.
      setFieldValue(pairedState, isPaired.bonded?"1":"0", true, false, getItemStyle(params));
      CDadosCarregados.reportSuccess(getErrorContext(params));
   }
}
