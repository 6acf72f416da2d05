/*
 * Applies one numbered property assignment to every target named in a queue of tokens, where a
 * target is the form itself or controls on the dialog's root control page and its sub-pages. Each
 * token is first normalised to CTRL(n) form: CURRENTCTRL uses the default number, and DYN_CTRL
 * names are formatted against the item data and looked up. A FORM token changes the dialog's
 * visibility, title, background or geometry. Any other token walks the pages and applies the
 * property to each matching control. The done flag is cleared for each token and set only when a
 * control with the exact object id is found.
 */
package com.milerel.kclientlibv40;

class ColumnQueryTask implements Task {
    final CMyFormDlg dialog;
    /**
     * Tokens to process; execute consumes them until none are left.
     */
    final Tokenizer actionQueue;
    final BondResult doneFlag;
    /**
     * Number placed into CTRL(n) when a token is CURRENTCTRL.
     */
    final int defaultKind;
    final ActionParams targetContext;
    /**
     * Mode filter for row-index matches; any negative value ends up as -2, which lets a control of
     * any mode match.
     */
    final int defaultLevel;
    final String propertyName;
    final String propertyValue;
    /**
     * Chooses which pages are walked after the root page: negative means every item of every
     * sub-page, 0 means the selected item of each sub-page, and n > 0 means item n-1 of each
     * sub-page.
     */
    final int startDepth;

    ColumnQueryTask(CMyFormDlg dlg, Tokenizer queue, BondResult doneFlag1, int kind, ActionParams context, int level, String name, String value, int depth) {
        this.dialog = dlg;
        this.actionQueue = queue;
        this.doneFlag = doneFlag1;
        this.defaultKind = kind;
        this.targetContext = context;
        this.defaultLevel = level;
        this.propertyName = name;
        this.propertyValue = value;
        this.startDepth = depth;
    }

    @Override
    public void execute() {
        String token;
        while (this.actionQueue.hasMoreTokens()) {
            // Cleared for each token, so after the loop the flag describes only the last token
            // processed.
            this.doneFlag.value = false;
            token = this.actionQueue.nextToken();

            // Handle selection token resolution
            if (token.equalsIgnoreCase("CURRENTCTRL")) {
                // For example, a defaultKind of 5 turns CURRENTCTRL into CTRL(5), which is then
                // matched by object id like an explicit CTRL token.
                token = "CTRL(" + Utils.formatNumber(this.defaultKind) + ")";
            } else if (Utils.left(token, 8).equalsIgnoreCase("DYN_CTRL")) {
                // Keeps token.length() - 10 characters starting at position 9 to get the inner
                // part of the DYN_CTRL token, then formats it against the current item's data so a
                // field value can name the control.
                String field = Utils.mid(token, 9, token.length() - 10);
                field = this.dialog.formatValue(field, this.dialog.getItemData(this.targetContext));
                int idx = this.dialog.controlList.indexOfControl(field);
                // If no control has that name, the token is skipped and the done flag stays false.
                if (idx < 0) {
                    continue;
                }
                token = "CTRL(" + Utils.formatNumber(idx) + ")";
            }

            int level = this.defaultLevel;
            if (!Utils.left(token, 8).equalsIgnoreCase("")) {
                level = -2;
            }
            // Any negative level is set to -2, and the match test below treats every negative
            // level as matching any mode.
            if (level < 0) {
                level = -2;
            }

            // Properties of the form itself
            if (Utils.left(token, 4).equalsIgnoreCase("FORM")) {
                // FORM tokens never reach the control walk; the continue below moves on to the
                // next token. For code 1, a value of "1" shows the form and anything else hides
                // it, with refreshing kept in step.
                if (this.propertyName.equals("1")) {
                    if (this.propertyValue.equals("1")) {
                        this.dialog.refreshing = true;
                        this.dialog.setVisible(true);
                    } else {
                        this.dialog.refreshing = false;
                        this.dialog.setVisible(false);
                    }
                } else if (this.propertyName.equals("4")) {
                    this.dialog.formTitle = this.propertyValue;
                    this.dialog.setTitle(this.dialog.formTitle);
                } else if (this.propertyName.equals("6")) {
                    this.dialog.backgroundColor = Utils.parseColor(this.propertyValue);
                    this.dialog.applyBackground();
                } else if (this.propertyName.equals("7")) {
                    // Codes 7 to 10 go straight to the geometry slot of the same number on the
                    // root layout.
                    this.dialog.setControlGeometry(this.dialog.controlList.layout, 7, Utils.toInt(this.propertyValue), true, 0);
                } else if (this.propertyName.equals("8")) {
                    this.dialog.setControlGeometry(this.dialog.controlList.layout, 8, Utils.toInt(this.propertyValue), true, 0);
                } else if (this.propertyName.equals("9")) {
                    this.dialog.setControlGeometry(this.dialog.controlList.layout, 9, Utils.toInt(this.propertyValue), true, 0);
                } else if (this.propertyName.equals("10")) {
                    this.dialog.setControlGeometry(this.dialog.controlList.layout, 10, Utils.toInt(this.propertyValue), true, 0);
                } else if (this.propertyName.equals("")) {
                }
                continue;
            }

            // Resolve target control: by objectId or pageIndex
            int targetObjectId = -1;
            // Only one of the two keys is filled from the token; the other stays -1.
            int targetPageIndex = -1;
            if (Utils.left(token, 8).equalsIgnoreCase("")) {
                targetPageIndex = Utils.toInt(Utils.extractBetween("", token, ""));
            } else {
                targetObjectId = Utils.toInt(Utils.extractBetween("CTRL(", token, ")"));
            }

            // Walk page hierarchy to find matching control(s)
            PageControlsLoader page = this.dialog.controlList;
            // subPageIndex starts at -1 and needNextPage at true, so the first advance step below
            // moves to sub-page 0.
            int subPageIndex = -1;
            boolean needNextPage = true;
            int subPageOffset = 0;
            // Runs once for each page: the root page first, then the sub-page items chosen by
            // startDepth, until page becomes null.
            while (page != null) {
                int count = page.controlCount;
                ControlBase[] controls = page.controls;
                for (int i = 0; i < count; i++) {
                    // Row-index-10 controls whose ignoreUpdates is set are never changed.
                    if ((controls[i].rowIndex == 10) && ((ControlTypeTen) controls[i]).ignoreUpdates) {
                        continue;
                    }
                    // A control matches by exact object id, or by row index when the mode filter
                    // allows it. Several controls can match by row index, but an object-id match
                    // ends the scan of the current page.
                    if (controls[i].objectId == targetObjectId
                            || (controls[i].rowIndex == targetPageIndex && (level < 0 || level == controls[i].mode))) {
                        // Apply property to matched control
                        if (this.propertyName.equals("1")) {
                            // Code 1 enables the control only for the value "1"; the linked table
                            // follows only when the control's width mode is CUSTOM.
                            controls[i].setEnabled2(this.propertyValue.equals("1"));
                            if (controls[i].linkedTable != null && controls[i].widthMode == ControlStyle.CUSTOM) {
                                controls[i].linkedTable.setEnabled2(this.propertyValue.equals("1"));
                            }
                        } else if (this.propertyName.equals("2")) {
                            // Values 1 and 3 make the control editable. A value of 3 also tells a
                            // form control (row index 2) to sync its text from its view.
                            if (this.propertyValue.equals("1") || this.propertyValue.equals("3")) {
                                controls[i].setEditable(true);
                            } else {
                                controls[i].setEditable(false);
                            }
                            if (controls[i].rowIndex == 2) {
                                ((FormControl) controls[i]).syncTextFromView(this.propertyValue.equals("3"));
                            }
                        } else if (this.propertyName.equals("3")) {
                            if (this.propertyValue.equals("1")) {
                                controls[i].locked = true;
                            } else {
                                controls[i].locked = false;
                            }
                        } else if (this.propertyName.equals("4")) {
                            // Code 4 sets the control's value through setTag, and
                            // ControlPropertyReader reads it back through getValue.
                            controls[i].setTag(this.propertyValue);
                        } else if (this.propertyName.equals("5")) {
                            controls[i].setTextColor(this.propertyValue);
                        } else if (this.propertyName.equals("6")) {
                            // Code 6 colours the linked table instead of the control when the
                            // control has one.
                            if (controls[i].linkedTable != null) {
                                controls[i].linkedTable.setBackColor(this.propertyValue);
                            } else {
                                controls[i].setBackColor(this.propertyValue);
                            }
                        } else if (this.propertyName.equals("7")) {
                            // Geometry codes 7 to 10 give the control and its linked table the
                            // same value.
                            controls[i].setDesignX(Utils.toInt(this.propertyValue));
                            if (controls[i].linkedTable != null) {
                                controls[i].linkedTable.setDesignX(Utils.toInt(this.propertyValue));
                            }
                        } else if (this.propertyName.equals("8")) {
                            controls[i].setDesignY(Utils.toInt(this.propertyValue));
                            if (controls[i].linkedTable != null) {
                                controls[i].linkedTable.setDesignY(Utils.toInt(this.propertyValue));
                            }
                        } else if (this.propertyName.equals("9")) {
                            controls[i].setDesignWidth(Utils.toInt(this.propertyValue));
                            if (controls[i].linkedTable != null) {
                                controls[i].linkedTable.setDesignWidth(Utils.toInt(this.propertyValue));
                            }
                        } else if (this.propertyName.equals("10")) {
                            controls[i].setDesignHeight(Utils.toInt(this.propertyValue));
                            if (controls[i].linkedTable != null) {
                                controls[i].linkedTable.setDesignHeight(Utils.toInt(this.propertyValue));
                            }
                        } else if (this.propertyName.equals("11")) {
                            if (this.propertyValue.equals("1")) {
                                if (controls[i].linkedTable != null) {
                                    // Turning code 11 on re-enables the linked table only if the
                                    // control is enabled. Controls with a table get CUSTOM size
                                    // mode, and controls without one get STANDARD.
                                    if (controls[i].enabled) {
                                        controls[i].linkedTable.setEnabled2(true);
                                    }
                                    controls[i].setSizeMode(ControlStyle.CUSTOM);
                                } else {
                                    controls[i].setSizeMode(ControlStyle.STANDARD);
                                }
                            } else {
                                controls[i].setSizeMode(ControlStyle.NONE);
                                if (controls[i].linkedTable != null) {
                                    controls[i].linkedTable.setEnabled2(false);
                                }
                            }
                        } else if (this.propertyName.equals("13")) {
                            // Mode is clamped to 0..99, so 150 becomes 99 and -3 becomes 0, and
                            // the result is copied to the linked table.
                            controls[i].mode = Utils.toInt(this.propertyValue);
                            if (controls[i].mode < 0) {
                                controls[i].mode = 0;
                            } else if (controls[i].mode > 99) {
                                controls[i].mode = 99;
                            }
                            if (controls[i].linkedTable != null) {
                                controls[i].linkedTable.mode = controls[i].mode;
                            }
                            // The control is shown only when it is enabled and its mode is 0 or
                            // equals the dialog's start plane. For example, mode 2 with start
                            // plane 1 hides it.
                            if ((controls[i].mode != this.dialog.startPlane && controls[i].mode != 0) || !controls[i].enabled) {
                                controls[i].setVisible(false);
                                if (controls[i].linkedTable != null) {
                                    controls[i].linkedTable.setVisible(false);
                                }
                            } else {
                                controls[i].setVisible(true);
                                if (controls[i].linkedTable != null) {
                                    controls[i].linkedTable.setVisible(true);
                                }
                            }
                        } else if (this.propertyName.equals("14")) {
                            // Hints apply only to form controls (row index 2); other controls
                            // ignore code 14.
                            if (controls[i].rowIndex == 2) {
                                ((FormControl) controls[i]).setHint(this.propertyValue);
                            }
                        } else if (this.propertyName.equals("15")) {
                            // Codes 15 to 17 each rebuild the position from text, offset pair and
                            // gravity, replacing only one of the three.
                            controls[i].setPosition(this.propertyValue, controls[i].offset[0], controls[i].offset[1], controls[i].gravity);
                        } else if (this.propertyName.equals("16")) {
                            // Copies the offset pair so that only the entry for the current
                            // orientation changes. For example, orientation 1 with value 40 gives
                            // {old offset[0], 40}.
                            int[] offset = new int[]{controls[i].offset[0], controls[i].offset[1]};
                            offset[this.dialog.orientation] = Utils.toInt(this.propertyValue);
                            controls[i].setPosition(controls[i].text, offset[0], offset[1], controls[i].gravity);
                        } else if (this.propertyName.equals("17")) {
                            controls[i].setPosition(controls[i].text, controls[i].offset[0], controls[i].offset[1], Utils.toInt(this.propertyValue));
                        } else if (this.propertyName.equals("18")) {
                            if (controls[i].rowIndex == 11) {
                                ((ReportForm) controls[i]).setPressedImagePath(this.propertyValue);
                            }
                        } else if (this.propertyName.equals("19")) {
                            controls[i].tooltip = this.propertyValue;
                        }
                        // The first object-id match sets the flag and leaves the for loop, but the
                        // page walk below still goes on to later pages.
                        if (controls[i].objectId == targetObjectId) {
                            this.doneFlag.value = true;
                            break; // break inner loop
                        }
                    }
                }
                // Advance to next page/subpage
                if (this.startDepth < 0) {
                    while (subPageIndex < this.dialog.controlList.subPageCount) {
                        if (needNextPage) {
                            subPageIndex++;
                            page = null;
                            subPageOffset = -1;
                            needNextPage = false;
                            continue;
                        }
                        subPageOffset++;
                        page = this.dialog.controlList.subPages[subPageIndex].getItem(subPageOffset);
                        if (page == null) {
                            needNextPage = true;
                            continue;
                        } else {
                            break;
                        }
                    }
                } else {
                    // Takes one item per sub-page: item startDepth-1 when startDepth is positive,
                    // otherwise the selected item. Sub-pages that yield null are skipped, and page
                    // stays null once they run out.
                    subPageIndex++;
                    for (page = null; subPageIndex < this.dialog.controlList.subPageCount; subPageIndex++) {
                        if (this.startDepth > 0) {
                            page = this.dialog.controlList.subPages[subPageIndex].getItem(this.startDepth - 1);
                        } else {
                            page = this.dialog.controlList.subPages[subPageIndex].getSelectedItem();
                        }
                        if (page != null) {
                            break;
                        }
                    }
                }
            }
        }
    }
}
