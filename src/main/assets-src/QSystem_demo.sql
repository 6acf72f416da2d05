-- QSystem_demo.KPR: the project the app embeds (package garleno.doo.QSystem_demo).
-- build_demo.py turns this file into QSystem_demo.KPR and packs it with an empty
-- QSystem_demo.KDB into ../assets/QSystem_demo.KZP; ../assets/QSystem_demo.KPT is its stamp.
-- Only the columns the code reads are defined. Every reader names its columns (no Select * on
-- an MF table), so the order inside a table does not matter; MFPAG and MFPGD still follow the
-- order of their queries. Ids, types and keys are INTEGER (compared with numbers in SQL); the
-- rest is TEXT, NULL reads as "" (DbCursor.getString). Colours are "RRRGGGBBB", -1 transparent,
-- -2 the default look (Utils.colorCode).

-- KClientDlg.openProject: Select PRJIDF. Four leading \u0004 = licence expired, one = trial.
CREATE TABLE MFPRJ (PRJIDF TEXT);

-- Project properties, read one by one (Utils.getProperty: Select TERVAL ... TERPAR = ?);
-- LINKED_PROJECTS by KClientDlg.attachSubProjects and CSincronizarDlg.
CREATE TABLE MFTER (TERPAR TEXT PRIMARY KEY, TERVAL TEXT);

-- Pages. KClientDlg (first page, PAGFPG = 1) and CMyFormDlg.loadFormParams (+ PAGACL) read
-- them in this order: PAGFSC 1 full window, PAGWDT/PAGHGT size (0 = no display), PAGTIT title,
-- PAGBCR background, PAGHDD 1 = the page is SHOWN, PAGEVN page events, PAGTBR title bar,
-- PAGSBR status bar, PAGACL soft input and drawing flags split on \u0002.
CREATE TABLE MFPAG (
    PAGIDJ INTEGER PRIMARY KEY, PAGFSC TEXT, PAGWDT TEXT, PAGHGT TEXT, PAGDSC TEXT,
    PAGFPG INTEGER, PAGTIT TEXT, PAGPOS TEXT, PAGXPS TEXT, PAGYPS TEXT, PAGBCR TEXT,
    PAGSQL TEXT, PAGIMG TEXT, PAGPTH TEXT, PAGBIX TEXT, PAGBIY TEXT, PAGBIW TEXT,
    PAGBIH TEXT, PAGHDD TEXT, PAGBIM TEXT, PAGEVN TEXT, PAGXP2 TEXT, PAGYP2 TEXT,
    PAGWD2 TEXT, PAGHG2 TEXT, PAGVSC TEXT, PAGHSC TEXT, PAGTBR TEXT, PAGSBR TEXT,
    PAGACL TEXT);

-- Controls of a page. PageControlsLoader.checkPageControls selects PGDIDC..PGDSBC in this
-- order (Where PGDIDJ = page And PGDPID = parent, 0 on the page; Order By PGDFOR); the
-- ControlBase.COL_* indices (and those of the control classes) are positions in that list.
-- PGDTIP: 1 text (EditControl), 2 entry field (FormControl), 5 button, ... 14.
-- PGDHDD 1 hides, PGDEDT 1 editable, PGDIPT data kind (1 text), PGDEVN events split on
-- \u0002 (X1 click). PGDSVR/PGDSLV link a variable: leave them NULL.
-- A field bound to data: PGDSID names a table (MFTAB.TABTAB, its columns in MFTBC) and PGDDFD
-- one of its columns. With PGDSFD '' the control shows that column of the table's current record
-- (the record actions 54-59 fetch and move to, 58 locating it by these columns); with PGDSFD a
-- key column it shows PGDDFD of the row whose PGDSFD equals the expression PGDDFV. PGDTID and
-- PGDTFD name the table and column the save actions (50-53) write the control's value to.
CREATE TABLE MFPGD (
    PGDIDJ INTEGER NOT NULL,
    PGDIDC INTEGER, PGDTIP INTEGER, PGDXPS TEXT, PGDYPS TEXT,
    PGDWDT TEXT, PGDHGT TEXT, PGDHDD TEXT, PGDEDT TEXT,
    PGDIM1 TEXT, PGDFNT TEXT, PGDFNS TEXT, PGDFNC TEXT,
    PGDFNP TEXT, PGDJTF TEXT, PGDFCR TEXT, PGDBCR TEXT,
    PGDSTP TEXT, PGDMSK TEXT, PGDDFV TEXT, PGDMNL TEXT,
    PGDMXL TEXT, PGDMNV TEXT, PGDMXV TEXT, PGDLHG TEXT,
    PGDIPT TEXT, PGDMND TEXT, PGDFOR INTEGER, PGDTXT TEXT,
    PGDDSC TEXT, PGDFCE TEXT, PGDSVR TEXT, PGDSID TEXT DEFAULT '',
    PGDSFD TEXT DEFAULT '', PGDDFD TEXT, PGDTID TEXT, PGDTFD TEXT,
    PGDPTH TEXT, PGDPLN TEXT, PGDNOM TEXT, PGDSHD TEXT,
    PGDDEC TEXT, PGDSLV TEXT, PGDEVN TEXT, PGDTOS TEXT,
    PGDSQA TEXT, PGDOPT TEXT, PGDCTB TEXT, PGDCCL TEXT,
    PGDORB TEXT, PGDFLT TEXT, PGDLEP TEXT, PGDIDP TEXT,
    PGDBDR TEXT, PGDBDE TEXT, PGDTPM TEXT, PGDIM2 TEXT,
    PGDTPC TEXT, PGDLNS TEXT, PGDIMX TEXT, PGDIMY TEXT,
    PGDXP2 TEXT, PGDYP2 TEXT, PGDWD2 TEXT, PGDHG2 TEXT,
    PGDANE TEXT, PGDATF TEXT, PGDMKV TEXT, PGDFVR TEXT,
    PGDSGL TEXT, PGDADS TEXT, PGDRHT TEXT, PGDTPB TEXT,
    PGDORC TEXT, PGDERC TEXT, PGDSRB TEXT, PGDSLT TEXT,
    PGDDET TEXT, PGDLCR TEXT, PGDSTC TEXT, PGDELH TEXT,
    PGDIMW TEXT, PGDIMH TEXT, PGDITX TEXT, PGDITY TEXT,
    PGDITW TEXT, PGDITH TEXT, PGDRDC TEXT, PGDCRP TEXT,
    PGDCRL TEXT, PGDPID INTEGER, PGDLOP TEXT, PGDLOL TEXT,
    PGDCWP TEXT, PGDCWL TEXT, PGDCHP TEXT, PGDCHL TEXT,
    PGDSFS TEXT, PGDDBP TEXT, PGDTX1 TEXT, PGDTX0 TEXT,
    PGDBDC TEXT, PGDBSH TEXT, PGDNCP TEXT, PGDNCL TEXT,
    PGDHTX TEXT, PGDFS2 TEXT, PGDWRP TEXT, PGDSFC TEXT,
    PGDSFP TEXT, PGDSBC TEXT);

-- Columns of table and looper controls (ListTableControl, ListControl).
CREATE TABLE MFPTD (
    PTDIDC INTEGER, PTDPAR INTEGER, PTDORD INTEGER, PTDIDP TEXT DEFAULT '', PTDSCI TEXT,
    PTDLBL TEXT, PTDWDT TEXT, PTDVAR TEXT, PTDALI TEXT, PTDRND TEXT, PTDTXT TEXT, PTDCAL TEXT,
    PTDCAT TEXT, PTDLVR TEXT, PTDIND TEXT, PTDIPT TEXT, PTDMXL TEXT, PTDMSK TEXT, PTDMKV TEXT,
    PTDMLT TEXT, PTDVSB TEXT, PTDSGN TEXT, PTDTSP TEXT, PTDDSP TEXT, PTDRZS TEXT, PTDSFX TEXT,
    PTDTCT TEXT, PTDTPR TEXT);

-- Fixed answers of option controls (types 4, 6, 8).
CREATE TABLE MFPGR (PGRIDJ INTEGER, PGRIDC INTEGER, PGRPOS INTEGER, PGRRSP TEXT, PGRSCR TEXT);

-- Actions: ActionRunner reads ACTACT (action code), ACTPAR (parameters split on \u0003),
-- ACTIDA for ACTIDJ = page, ACTIDC = control (-2 the page), ACTEVN = event, Order By ACTORD.
-- CMyFormDlg/FormControl.loadActions read key actions (ACTEVN a key code, not X.., V.., S..).
CREATE TABLE MFACT (
    ACTIDA INTEGER PRIMARY KEY, ACTIDJ INTEGER, ACTIDC INTEGER, ACTEVN TEXT, ACTACT INTEGER,
    ACTPAR TEXT, ACTORD INTEGER);

-- Variable names (CMyFormDlg.findVariableIndex for DYN_VAR / DYN_LVAR).
CREATE TABLE MFVAR (VARIDV INTEGER, VARNOM TEXT);
CREATE TABLE MFLVR (LVRIDJ INTEGER, LVRIDV INTEGER, LVRNOM TEXT);

-- Data tables: ServerSync.createTables/importData join MFTAB, MFTBC and MFODB (ODBNUM, ODBTYP)
-- and build each local table in the KDB (columns in MFTBC.rowid order, TBCTYP 1/4/5/6 TEXT
-- else NUMERIC, TBCKEY 1 = primary key,
-- and M_SYN, which the save actions set to 'N' on a row the terminal writes). CMyFormDlg reads
-- TBCTYP, TBCKEY, TBCMSK, TBCIMK.
CREATE TABLE MFTAB (TABIDO INTEGER PRIMARY KEY, TABTAB TEXT, TABIDP INTEGER);
CREATE TABLE MFTBC (TBCIDO INTEGER, TBCCOL TEXT, TBCTYP INTEGER, TBCKEY INTEGER, TBCMSK TEXT,
    TBCIMK TEXT);

-- Outside databases, their stored procedures and the sync servers (DbConnection,
-- CSincronizarDlg.loadServerSettings, CSincronizarServerDlg).
CREATE TABLE MFODB (
    ODBIDP INTEGER PRIMARY KEY, ODBTYP INTEGER, ODBNUM INTEGER, ODBODB TEXT, ODBDBN TEXT,
    ODBOUS TEXT, ODBOPW TEXT, ODBOLP TEXT, ODBPRT TEXT, ODBCST TEXT, ODBLTM TEXT, ODBRTM TEXT,
    ODBUAQ TEXT, ODBNLO TEXT, ODBPRF TEXT, ODBPTH TEXT);
CREATE TABLE MFSPH (SPHIDS INTEGER PRIMARY KEY, SPHIDP INTEGER, SPHNOM TEXT);
CREATE TABLE MFSYN (
    SYNNUM INTEGER PRIMARY KEY, SYNTIP TEXT, SYNPRT TEXT, SYNBDR TEXT, SYNPAR TEXT, SYNDTB TEXT,
    SYNSTB TEXT, SYNFLX TEXT, SYNTMO TEXT, SYNTNT TEXT, SYNTMW TEXT, SYNREC TEXT, SYNALT TEXT,
    SYNNOM TEXT, SYNSRV TEXT, SYNTEL TEXT, SYNUSR TEXT, SYNPWD TEXT, SYNMPW TEXT, SYNCMG TEXT,
    SYNENC TEXT);

-- The demo ---------------------------------------------------------------------------------

INSERT INTO MFPRJ (PRJIDF) VALUES ('QSystem_demo');

-- A 480 x 800 portrait design, orientation locked to it (ROT_MOD 1).
INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('TER_TEDWDT', '480');
INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('TER_TEDHGT', '800');
INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('ROT_MOD', '1');

-- Page 1, the first page: full window, shown, no title bar (the heading shows the title;
-- PAGTBR 1 would defer the layout until the title bar is measured), status bar kept, white;
-- its back key runs event X19.
INSERT INTO MFPAG (PAGIDJ, PAGFSC, PAGWDT, PAGHGT, PAGFPG, PAGTIT, PAGXPS, PAGYPS, PAGBCR,
    PAGHDD, PAGTBR, PAGSBR, PAGEVN)
VALUES (1, '1', '480', '800', 1, 'QSystem demo', '0', '0', '255255255', '1', '0', '1', 'X19');

-- 1 heading (text), 2 entry field, 3 button (click event X1), 4 text for the greeting.
INSERT INTO MFPGD (PGDIDJ, PGDIDC, PGDTIP, PGDPID, PGDFOR, PGDNOM, PGDXPS, PGDYPS, PGDWDT,
    PGDHGT, PGDHDD, PGDEDT, PGDIPT, PGDFNT, PGDFNS, PGDFNP, PGDJTF, PGDFCR, PGDBCR, PGDBDR,
    PGDTXT, PGDHTX, PGDMXL, PGDEVN, PGDPLN)
VALUES
    (1, 1, 1, 0, 1, 'Heading',  20,  30, 440, 60, '0', '0', '1', 'Arial', '28', '1', '2',
     '000000000', '-1', '0', 'QSystem demo', NULL, NULL, '', '0'),
    (1, 2, 2, 0, 2, 'Name',     20, 120, 440, 70, '0', '1', '1', 'Arial', '24', '0', '1',
     '000000000', '255255255', '1', '', 'Your name', '30', '', '0'),
    (1, 3, 5, 0, 3, 'Hello',    20, 220, 440, 80, '0', '1', '1', 'Arial', '24', '0', '2',
     '000000000', '-2', '1', 'Say hello', NULL, NULL, 'X1', '0'),
    (1, 4, 1, 0, 4, 'Greeting', 20, 330, 440, 60, '0', '0', '1', 'Arial', '24', '0', '2',
     '000000000', '-1', '0', '', NULL, NULL, '', '0');

-- Click on the button: action 1 (ActionRunner.setVariable: destination \u0003 expression)
-- puts 'Hello, ' + the entry field's text into control 4.
INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD)
VALUES (1, 1, 3, 'X1', 1, 'CTRL(4)' || char(3) || '''Hello, '' + CTRL(2)', 1);

-- Back key on the page (-2): action 3 (ActionRunner.closePage: 0 = cancel) closes it, and with
-- it the program.
INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD)
VALUES (2, 1, -2, 'X19', 3, '0', 1);
