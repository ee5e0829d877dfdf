/*
 * Runs a single window that finds Roku devices on the network, checks each device's installed
 * firmware against the newest version on a server, and uploads new firmware when the device's
 * version is older. Each step is started by a method that creates a helper object with this view
 * as its callback, and the matching ...HandleDone method takes the result and starts the next
 * step, so control moves through a chain of callbacks rather than a loop. The steps share the
 * current device, the discovered device list, the downloaded firmware bytes, the proxy settings
 * and the state number. Most paths that end a run show a message, re-enable the start button,
 * reset the state to idle and hide the step icons. The status bar follows application tasks
 * through a TaskMonitor, and the device flow drives the same animation through startBusyAnimation
 * and stopBusyAnimation.
 */
package roku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import roku.datamodel.Device;
import roku.datamodel.DevicesList;
import roku.devicediscovery.ManualDeviceChecker;
import roku.devicediscovery.ManualDeviceCheckerHandler;
import roku.devicediscovery.RokuDiscoverySocket;
import roku.devicediscovery.RokuDiscoverySocketHandler;
import roku.fwloader.DevModeChecker;
import roku.fwloader.DevModeCheckerHandler;
import roku.fwloader.DevModeSwitcherHandler;
import roku.fwloader.DevModeWaiter;
import roku.fwloader.DevModeWaiterHandler;
import roku.fwloader.DeviceRestarterHandler;
import roku.fwloader.ManualDeviceDevModeWaiter;
import roku.fwloader.ManualDeviceDevModeWaiterHandler;
import roku.fwloader.NewFWLoader;
import roku.fwloader.NewFWLoaderHandler;
import roku.getdeviceversion.ActualVersionGetter;
import roku.getdeviceversion.ActualVersionGetterHandler;
import roku.getdeviceversion.DeviceVersionGetter;
import roku.getdeviceversion.DeviceVersionGetterHanldler;
import roku.getdeviceversion.NewFWGetter;
import roku.getdeviceversion.NewFWGetterHandler;
import roku.getdeviceversion.RokuWebsiteChecker;
import roku.getdeviceversion.RokuWebsiteChecketHandler;
import roku.getdeviceversion.RokuWebsiteProxySettings;
import roku.getdeviceversion.VersionUtilities;

/**
 * The application's main frame.
 */
public class RokuView extends FrameView implements
        RokuDiscoverySocketHandler,
        InfoLoggerHandler,
        DeviceVersionGetterHanldler,
        RokuWebsiteChecketHandler,
        ActualVersionGetterHandler,
        NewFWGetterHandler,
        DevModeSwitcherHandler,
        DevModeWaiterHandler,
        DevModeCheckerHandler,
        NewFWLoaderHandler,
        DeviceRestarterHandler,
        ManualDeviceCheckerHandler,
        ManualDeviceDevModeWaiterHandler {
	/**
	 * Discovery socket for the current run; startDiscoveryAndListen creates a new one on every
	 * press.
	 */
	private RokuDiscoverySocket mRokuDiscoverySocket;
	/**
	 * Devices found by the last discovery; deviceRestarterHandleDone takes the next device from it
	 * while its count is above zero.
	 */
	private DevicesList mDevicesList;
	/**
	 * Device that every step after discovery works on; the manual-IP path replaces it with a
	 * device whose serial is MANUAL.
	 */
	private Device mCurrentDevice;
	/**
	 * Current step, one of the STATE_ constants; set as each step begins and reset to STATE_IDLE
	 * by the paths that end a run.
	 */
	private int mState;
	/**
	 * Firmware bytes from the last successful download, read by startLoadingNewFw; the field is
	 * not cleared on error or between runs.
	 */
	private byte[] mFwFileData;
	/**
	 * Proxy settings handed as they stand to the website checker, the actual-version request and
	 * the firmware download; set to null at the start of every run.
	 */
	private RokuWebsiteProxySettings mProxySettings;
	
	
	// states of Roku Manager main class (FSM, Finite state machine)
	public final static int STATE_IDLE = 1 ;
	public final static int STATE_DISCOVERY = 2;
	public final static int STATE_GET_DEVICE_VERSION = 3;
	public final static int STATE_CHECK_WEBSITE_ACCESS = 4;
	public final static int STATE_GET_ACTUAL_VERSION = 5;
	public final static int STATE_COMPARE_VERSION = 6;
	public final static int STATE_DOWNLOAD_NEW_FW = 7;
	/**
	 * Used for both restart waiters, the one for discovered devices and the one for a manually
	 * entered address.
	 */
	public final static int STATE_WAIT_FOR_DEVICE_RESTART = 8;
	/**
	 * Entered right after a device is chosen and before any version request, so the run order
	 * differs from the numeric order: discovery, dev-mode check, device version, website check,
	 * actual version, compare, download.
	 */
	public final static int STATE_CHECKING_DEV_MODE = 9;
	
    /**
     * Builds the form, then wires the status bar; initComponents must run first because the code
     * below uses the labels and the progress bar it creates.
     */
    public RokuView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // status bar initialization
        ResourceMap resourceMap = getResourceMap();
        // Delay in milliseconds after which a status message is wiped.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // One-shot timer: each message is wiped once, and the restart in the message branch below
        // pushes the wipe back when a newer message arrives.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Fills all 15 frames from the keys StatusBar.busyIcons[0] through
        // StatusBar.busyIcons[14].
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cycles the frames in a ring; with 15 icons, index 14 advances to (14 + 1) % 15 =
                // 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        // The bar stays hidden until a task reports that it started or reports progress.
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Maps application task events onto the status bar: started, done, message and progress.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // The animation is started only if it is not already running, so a second
                // overlapping task does not reset it to frame 0; the bar stays indeterminate until
                // a progress value arrives.
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    // Done stops the animation, shows the idle icon and hides and zeroes the bar.
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message clears the label instead of showing the word null.
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    // A progress value switches the bar from indeterminate to a real percentage.
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
        // Starts idle with all step icons hidden, so nothing of a run is shown until the start
        // action runs.
        mState = STATE_IDLE;
        progressClearIconAll();
        
    }
   
    /**
     * Bound to the Help menu's About item through the action map in initComponents.
     */
    @Action
    public void showAboutBox() {
        // The dialog is created on the first request and reused for later ones.
        if (aboutBox == null) {
            JFrame mainFrame = RokuApp.getApplication().getMainFrame();
            aboutBox = new RokuAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        RokuApp.getApplication().show(aboutBox);
    }

	
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        mDetailsPanel = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        mInfoLogTextArea = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        progressLabelSearch = new javax.swing.JLabel();
        progressLabelCheckVersion = new javax.swing.JLabel();
        progressLabelDonloadingNewVersion = new javax.swing.JLabel();
        progressLabelUpdatingForNewVersion = new javax.swing.JLabel();
        iconSearch = new javax.swing.JLabel();
        iconCheckInstalled = new javax.swing.JLabel();
        iconDownload = new javax.swing.JLabel();
        iconUpgrade = new javax.swing.JLabel();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        statusMessageLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N

        mDetailsPanel.setName("mDetailsPanel"); // NOI18N

        jSeparator1.setName("jSeparator1"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Texts, fonts, colors and icons come from the RokuView resource map, keyed by each
        // component's name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(roku.RokuApp.class).getContext().getResourceMap(RokuView.class);
        mInfoLogTextArea.setBackground(resourceMap.getColor("mInfoLogTextArea.background")); // NOI18N
        mInfoLogTextArea.setColumns(20);
        // The log is read-only for the user; text reaches it only through infoLoggerHandleMessage.
        mInfoLogTextArea.setEditable(false);
        mInfoLogTextArea.setFont(resourceMap.getFont("mInfoLogTextArea.font")); // NOI18N
        mInfoLogTextArea.setRows(5);
        mInfoLogTextArea.setName("mInfoLogTextArea"); // NOI18N
        jScrollPane1.setViewportView(mInfoLogTextArea);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        javax.swing.GroupLayout mDetailsPanelLayout = new javax.swing.GroupLayout(mDetailsPanel);
        mDetailsPanel.setLayout(mDetailsPanelLayout);
        mDetailsPanelLayout.setHorizontalGroup(
            mDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
            .addGroup(mDetailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addContainerGap(327, Short.MAX_VALUE))
        );
        mDetailsPanelLayout.setVerticalGroup(
            mDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mDetailsPanelLayout.createSequentialGroup()
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE))
        );

        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(roku.RokuApp.class).getContext().getActionMap(RokuView.class, this);
        // Pressing the button runs startDiscoveryAndListen; the setText below replaces the text
        // that the action supplied.
        jButton1.setAction(actionMap.get("startDiscoveryAndListen")); // NOI18N
        jButton1.setFont(resourceMap.getFont("jButton1.font")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        progressLabelSearch.setFont(resourceMap.getFont("progressLabelSearch.font")); // NOI18N
        progressLabelSearch.setText(resourceMap.getString("progressLabelSearch.text")); // NOI18N
        progressLabelSearch.setName("progressLabelSearch"); // NOI18N

        progressLabelCheckVersion.setFont(resourceMap.getFont("progressLabelCheckVersion.font")); // NOI18N
        progressLabelCheckVersion.setText(resourceMap.getString("progressLabelCheckVersion.text")); // NOI18N
        progressLabelCheckVersion.setName("progressLabelCheckVersion"); // NOI18N

        progressLabelDonloadingNewVersion.setFont(resourceMap.getFont("progressLabelDonloadingNewVersion.font")); // NOI18N
        progressLabelDonloadingNewVersion.setText(resourceMap.getString("progressLabelDonloadingNewVersion.text")); // NOI18N
        progressLabelDonloadingNewVersion.setName("progressLabelDonloadingNewVersion"); // NOI18N

        progressLabelUpdatingForNewVersion.setFont(resourceMap.getFont("progressLabelUpdatingForNewVersion.font")); // NOI18N
        progressLabelUpdatingForNewVersion.setText(resourceMap.getString("progressLabelUpdatingForNewVersion.text")); // NOI18N
        progressLabelUpdatingForNewVersion.setName("progressLabelUpdatingForNewVersion"); // NOI18N

        iconSearch.setIcon(resourceMap.getIcon("iconSearch.icon")); // NOI18N
        iconSearch.setText(resourceMap.getString("iconSearch.text")); // NOI18N
        iconSearch.setName("iconSearch"); // NOI18N

        iconCheckInstalled.setIcon(resourceMap.getIcon("iconCheckInstalled.icon")); // NOI18N
        iconCheckInstalled.setText(resourceMap.getString("iconCheckInstalled.text")); // NOI18N
        iconCheckInstalled.setName("iconCheckInstalled"); // NOI18N

        iconDownload.setIcon(resourceMap.getIcon("iconDownload.icon")); // NOI18N
        iconDownload.setText(resourceMap.getString("iconDownload.text")); // NOI18N
        iconDownload.setName("iconDownload"); // NOI18N

        iconUpgrade.setIcon(resourceMap.getIcon("iconUpgrade.icon")); // NOI18N
        iconUpgrade.setText(resourceMap.getString("iconUpgrade.text")); // NOI18N
        iconUpgrade.setName("iconUpgrade"); // NOI18N

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(mDetailsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(iconSearch)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressLabelSearch, javax.swing.GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(iconCheckInstalled)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressLabelCheckVersion))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(iconDownload)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressLabelDonloadingNewVersion))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(iconUpgrade)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressLabelUpdatingForNewVersion)))
                        .addGap(262, 262, 262))))
        );

        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(iconSearch)
                    .addComponent(progressLabelSearch))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(iconCheckInstalled)
                    .addComponent(progressLabelCheckVersion))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressLabelDonloadingNewVersion, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(iconDownload, javax.swing.GroupLayout.Alignment.TRAILING))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(iconUpgrade)
                    .addComponent(progressLabelUpdatingForNewVersion))
                .addGap(11, 11, 11)
                .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(mDetailsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(91, 91, 91))
        );

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        progressBar.setStringPainted(true);

        statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text")); // NOI18N
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 370, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusMessageLabel))
                .addGap(3, 3, 3))
        );

        menuBar.setName("menuBar"); // NOI18N

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // The About item runs showAboutBox through the action map.
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // Hands the main panel, menu bar and status panel to FrameView for placement in the frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    
    
    /**
     * Frames of the busy animation, filled in the constructor from the resource map.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Index of the frame on screen, shared by the timer and both places that start the animation.
     */
    private int busyIconIndex = 0;
    /**
     * Created on the first request in showAboutBox.
     */
    private JDialog aboutBox;
    /**
     * Created on the first discovery that finds no device and reused for later ones.
     */
    private ManualIpDialog mManualIpDialog;
    

    /**
     * Same start logic as the task monitor's started branch, for calls from the device flow; a
     * running animation is left where it is.
     */
    public void startBusyAnimation() {
        if (!busyIconTimer.isRunning()) {
            statusAnimationLabel.setIcon(busyIcons[0]);
            busyIconIndex = 0;
            busyIconTimer.start();
        }
    }
    
    /**
     * Unlike the task done branch, this leaves the progress bar as it is.
     */
    public void stopBusyAnimation(){
    	busyIconTimer.stop();
        statusAnimationLabel.setIcon(idleIcon);
    }

	/**
	 * Logs and shows the error, then returns the machine to idle so that the start button can be
	 * pressed again.
	 */
	private void stopWithError(String message){
		// Logged first, so the text is already in the log while the modal dialog blocks; the reset
		// below runs only after the user closes it.
		infoLoggerHandleMessage(message);
		JOptionPane.showMessageDialog( mainPanel , message );
		stopBusyAnimation();
		jButton1.setEnabled(true);
		mState = STATE_IDLE;
		progressClearIconAll();
	}

    /**
     * Socket errors only go to standard output; this method does not re-enable the button or reset
     * the state.
     */
    public void rokuDiscoverySocketHandleError(Exception ex) {
    	System.out.println(ex.getMessage());
    }

    @Action
    public void startDiscoveryAndListen() {
    	// Disabled first so a second press cannot start another run while this one is in progress;
    	// the paths that end a run enable it again.
    	jButton1.setEnabled(false);
    	// Every run starts without proxy settings.
    	mProxySettings = null;
    	try {
			// This view is passed as both callback arguments.
			mRokuDiscoverySocket = new RokuDiscoverySocket(this,this);
			startBusyAnimation();
			mRokuDiscoverySocket.sendRokuDiscoveryAndListen();
		} catch (IOException ex) {
			// A socket that could not be opened or sent on ends the run here, back in idle.
			stopWithError("Ошибка: "+ex.getMessage());
			// Returns before the state and the search icon change, so a failed send leaves the
			// view idle.
			return;
		}
    	// Reached only when opening the socket and sending did not throw.
    	mState = STATE_DISCOVERY;
    	
    	iconSearch.setVisible(true);
    }

	/**
	 * Receives the discovery result; devices go on to the dev-mode check, and an empty result
	 * offers manual address entry.
	 */
	public void rokuDiscoverySocketHandleDiscovered(DevicesList devicesList) {
		mDevicesList = devicesList;
		int devicesCount = devicesList.getDeviceCount();
		if(devicesCount>0){
			infoLoggerHandleMessage("Найдено устройств: "+devicesCount);
			Enumeration<Device> devices = devicesList.getDevices();
			// Logs every discovered device's serial number and address before any of them is
			// processed.
			while (devices.hasMoreElements()) {
				Device device = devices.nextElement();
				infoLoggerHandleMessage("Cерийный номер: "+device.getSerialNumber()+" IP адрес: "+device.getLocationIp()+":"+device.getLocationPort());				
			}
			// The first device goes through the chain; deviceRestarterHandleDone makes the same
			// call when it moves on to another device.
			mCurrentDevice = devicesList.getFirstDevice(true);
			// Discovered devices are checked for developer mode before their version is requested;
			// the manual-IP path skips this check.
			checkDevModeIsActive();
		} else {
			// With no devices the run ends idle, and the manual-IP dialog is offered in its place.
			infoLoggerHandleMessage("Не удалось найти ни одного устройства");
            stopBusyAnimation();
            jButton1.setEnabled(true);
            mState = STATE_IDLE;
        	progressClearIconAll();
        	// The dialog is built once, given this view and centred on the main frame.
        	if(mManualIpDialog == null) {
                JFrame mainFrame = RokuApp.getApplication().getMainFrame();
                mManualIpDialog = new ManualIpDialog(mainFrame,true);
                mManualIpDialog.setMainView(this);
                mManualIpDialog.setLocationRelativeTo(mainFrame);
            }
            RokuApp.getApplication().show(mManualIpDialog); 
			           
		}
	}
	
	
	
	
    @Override
	public void infoLoggerHandleMessage(String message) {
		// Each message is followed by CRLF so it takes its own line in the log.
		mInfoLogTextArea.append(message);
		mInfoLogTextArea.append("\r\n");
	}
    
    
    /**
     * Requests the installed firmware version from the current device; the reply arrives in
     * deviceVersionGetterHandleReceived.
     */
    public void startGettingDeviceVersion() {
    	if(mCurrentDevice!= null){
    		new DeviceVersionGetter(mCurrentDevice,this).startRequest();
    		infoLoggerHandleMessage("Запрос версии прошивки для устройства "+mCurrentDevice.getSerialNumber()+"...");
    		// Clears every step icon and shows only the check icon, so one step icon is visible at
    		// a time.
    		progressClearIconAll();
    		iconCheckInstalled.setVisible(true);
    	}
    	// The state is set even when no current device exists and no request was sent.
    	mState = STATE_GET_DEVICE_VERSION;
    	
    }

	/**
	 * A null version means the required firmware is absent; the device keeps a null firmware
	 * version and the flow still moves to the server check. A failed request ends the run.
	 */
	public void deviceVersionGetterHandleReceived(String version, Exception exception) {
		// A failed request ends the run before the firmware version is touched.
		if(exception != null){
			stopWithError("Не удалось получить версию прошивки устройства "+mCurrentDevice.getSerialNumber()+": "+exception.getMessage());
			return;
		}
		if(version== null){
			infoLoggerHandleMessage("Прошивка с требуемым программным обеспечением не установлена, будет произведена установка новой прошивки");
			mCurrentDevice.setFWVersion(null);
		}else {
			infoLoggerHandleMessage("Версия програмного обеспечения, установленного в устройстве "+mCurrentDevice.getSerialNumber()+": "+version);
			mCurrentDevice.setFWVersion(version);
		}
		// Both outcomes, a known version or none, lead to the website check.
		startCheckRokuWebSiteAccess();
	}
	
	/**
	 * Checks whether the firmware server can be reached before any version or download request;
	 * the response code arrives in rokuWebsiteCheckerHandleDone.
	 */
	private void startCheckRokuWebSiteAccess(){
		RokuWebsiteChecker rokuWebsiteChecker = new RokuWebsiteChecker(this, mProxySettings);
		rokuWebsiteChecker.startCheck();
		mState = STATE_CHECK_WEBSITE_ACCESS;
		infoLoggerHandleMessage("Проверка доступности сервера с прошивкой...");
	}

	public void rokuWebsiteCheckerHandleDone(int responseCode) {
		infoLoggerHandleMessage("Ответ сервера: "+responseCode);
		// Only HTTP 200 counts as reachable; any other code, such as 404 or 503, ends the run
		// after asking the user to check the Internet connection.
		if(responseCode == HttpURLConnection.HTTP_OK){
			getActualVersionNumberFromServer();
		} else {
			infoLoggerHandleMessage("Сервер не доступен...");
			JOptionPane.showMessageDialog( mainPanel , "Не удалось установить соединение с сервером, откуда будет загружен файл с прошивкой.\nПроверьте подключение к Интернет." );
			stopBusyAnimation();
			jButton1.setEnabled(true);
			mState = STATE_IDLE;
			progressClearIconAll();
		}
	}
	
	

	/**
	 * A null actual version means the server gave none; the run ends with an error.
	 */
	public void actualVersionGetterHandleDone(String actualVersion) {
		// A version string goes on to the comparison with the device's stored version.
		if(actualVersion != null){
			infoLoggerHandleMessage("Номер актуальной версии прошивки :"+actualVersion);
			compareDeviceFWVersionWithActualFWVersion(actualVersion);
	     }else {
			stopWithError("Не удалось получить номер актуальной версии прошивки с сервера");
		}
	}
	

	/**
	 * Asks the server for the newest version number; the answer arrives in
	 * actualVersionGetterHandleDone.
	 */
	private void getActualVersionNumberFromServer(){
		infoLoggerHandleMessage("Запрос актуальной версии прошивки с сервера...");
		ActualVersionGetter actualVersionGetter = new ActualVersionGetter(this, mProxySettings);
		actualVersionGetter.request();
		mState = STATE_GET_ACTUAL_VERSION;
	}
	
	
	/**
	 * Decides by the sign from VersionUtilities.compareVersionStrings: a negative result means the
	 * installed version is older and starts a download; zero or positive treats the device as
	 * current. Example: a result of -1 downloads new firmware, and a result of 0 moves on.
	 */
	private void compareDeviceFWVersionWithActualFWVersion(String actualVersion){
		// Set on entry, then overwritten with STATE_DOWNLOAD_NEW_FW in the older branch.
		mState = STATE_COMPARE_VERSION;
		int comparison = VersionUtilities.compareVersionStrings(mCurrentDevice.getFWVersion(), actualVersion);
		if(comparison < 0){
			infoLoggerHandleMessage("Сравнение версии прошивки и актуальной версии: доступна более новая прошивка!");
			// The download starts before the state and icon below are updated.
			startDownLoadNewFW();
			mState = STATE_DOWNLOAD_NEW_FW;
			progressClearIconAll();
			iconDownload.setVisible(true);
		}else{
			infoLoggerHandleMessage("Сравнение версии прошивки и актуальной версии: прошивка не нуждается в обновлении!");
			// proceed with the remaining discovered devices
			deviceRestarterHandleDone();
		}
	}
		
	/**
	 * Starts the firmware download with the current proxy settings; the result arrives in
	 * newFwGetterHandleDone.
	 */
	private void startDownLoadNewFW(){
		infoLoggerHandleMessage("Загрузка файла новой прошивки с сервера...");
		NewFWGetter newFWGetter = new NewFWGetter(this,mProxySettings);
		newFWGetter.startDownload();
	}

	/**
	 * Only a positive byte count stores the data and starts the upload; zero bytes end the run
	 * with an error.
	 */
	public void newFwGetterHandleDone(int totalReaded, byte[] fwFileData) {
		if(totalReaded > 0){
			// Kept in the field because startLoadingNewFw reads mFwFileData and takes no argument.
			mFwFileData = fwFileData;
			infoLoggerHandleMessage("Файл новой прошивки загружен с сервера. Всего байт загружено: "+totalReaded);
			startLoadingNewFw();
			progressClearIconAll();
			iconUpgrade.setVisible(true);
		}else {
			stopWithError("Не удалось загрузить файл новой прошивки с сервера");
		}
	}
	
	
	/**
	 * Sets the state before the check starts; the response code arrives in
	 * devModeCheckerHandleDone.
	 */
	private void checkDevModeIsActive(){
		infoLoggerHandleMessage("Проверка режима development mode...");
		mState = STATE_CHECKING_DEV_MODE;
		DevModeChecker checker = new DevModeChecker(this,mCurrentDevice);
		checker.startCheck();
	}
	
	
	
	/**
	 * Shows the remote-control steps that put the device into developer mode, then ends the run;
	 * the user presses start again once the device is in that mode.
	 */
	private void turnOnRokuDevelopmentMode(){
		JOptionPane.showMessageDialog( mainPanel , "<html>" +
				"Переведите Roku в режим разработчика, для этого из главного меню<br>" +
				"надо быстро и без пауз набрать на пульте следующую комбинацию:<br>" +
				"<ul><li><b>«Домик» × 3</b></li><li><b>«Вверх» × 2</b></li><li><b>«Вправо», «Влево», «Вправо», «Влево», «Вправо»</b></li></ul>" +
				"На экране разработчика выберите пункт <b>«Enable installer»</b><br>" +
				"и нажмите <b>«OK»</b>.<br>" +
				"<br>" +
				"Используя на пульте стрелку <b>«Вниз»</b>, пролистайте появившееся<br>" +
				"соглашение до конца, пока строка «I Agree» не будет выделена.<br>" +
				"После этого на пульте нажмите <b>«ОК»</b>.<br>" +
				"<br>" +
				"Появится диалоговое окно с предупреждением о том, что вы хотите<br>" +
				"перейти в режим разработчика.<br>" +
				"Используя стрелку <b>«Вниз»</b>, выберите «Yes» и нажмите <b>«OK»</b>.<br>" +
				"Это приведет к перезагрузке вашего устройства."  +
				"");
		stopBusyAnimation();
		jButton1.setEnabled(true);
		mState = STATE_IDLE;
		progressClearIconAll();
	}
	
	/**
	 * The exception argument is not examined; the flow goes straight to waiting for the restart.
	 */
	public void devModeSwitcherHandleDone(Exception exception) {
		infoLoggerHandleMessage("Устройство переведено в development mode и будет перезагружено, после чего будет загружена новая прошивка...");
		infoLoggerHandleMessage("Ожидание завершения перезагрузки...");
		startWaitingForRokuRestart();
		
	}
	
	
	private void startWaitingForRokuRestart(){
		mState = STATE_WAIT_FOR_DEVICE_RESTART;
		// The serial MANUAL is the one handleManualIpDone gives a typed-in device, so such a
		// device uses ManualDeviceDevModeWaiter and a discovered one uses DevModeWaiter. The call
		// requires a non-null serial number, since calling equals on null throws.
		if(mCurrentDevice.getSerialNumber().equals("MANUAL")){
			ManualDeviceDevModeWaiter waiter = new ManualDeviceDevModeWaiter(this, mCurrentDevice);
			waiter.startWait();
		}else {
			DevModeWaiter waiter = new DevModeWaiter(mCurrentDevice, this);
			waiter.startWaiter();
		}
		
	}

	/**
	 * Called when the wait for a discovered device's restart ends; an error ends the run.
	 */
	public void devModeWaiterHandleDone(Exception exception) {
		if(exception != null){
			stopWithError("Ошибка: "+exception.getMessage());
			return;
		}
		infoLoggerHandleMessage("Устройство перезагрузилось и переведоно в development mode");
		// Uploads whatever firmware bytes mFwFileData holds at this point.
		startLoadingNewFw();
		
	}
	
	public void devModeCheckerHandleDone(int responseCode) {
		// HTTP 200 from the check means developer mode is on, and the version request follows; any
		// other code shows the instructions and ends the run.
		if(responseCode == HttpURLConnection.HTTP_OK){
			infoLoggerHandleMessage("Режим development mode активирован");
			startGettingDeviceVersion();
		}else {
			infoLoggerHandleMessage("Режим development mode не активирован");
			turnOnRokuDevelopmentMode();
		}
	}

	/**
	 * Finishes the cycle for the device that just received firmware by returning to idle; a failed
	 * upload ends it with an error.
	 */
	public void newFwLoaderHandleDone(Exception exception) {
		if(exception != null){
			stopWithError("Не удалось загрузить прошивку в устройство: "+exception.getMessage());
			return;
		}
		// The run ends idle after this device, without taking another device from the list.
		infoLoggerHandleMessage("Загрузка прошивки завершена");
		JOptionPane.showMessageDialog( mainPanel , "Загрузка прошивки завершена." );
		stopBusyAnimation();
		jButton1.setEnabled(true);
		mState = STATE_IDLE;
		progressClearIconAll();
	}

	/**
	 * Uploads the stored firmware to the current device; the result arrives in
	 * newFwLoaderHandleDone.
	 */
	private void startLoadingNewFw(){
		infoLoggerHandleMessage("Загружается новая прошивка...");
		NewFWLoader loader = new NewFWLoader(this,mCurrentDevice,mFwFileData);
		loader.startLoadNewFW();
	}

	/**
	 * Shared end point for a device that needs no update: while the list still reports devices,
	 * the next one is taken and the dev-mode check restarts the chain for it; otherwise the finish
	 * message is shown.
	 */
	public void deviceRestarterHandleDone() {
		if(mDevicesList.getDeviceCount() > 0){
			mCurrentDevice = mDevicesList.getFirstDevice(true);
			checkDevModeIsActive();
		}else {
			// This branch re-enables the button but leaves mState as it was.
			progressClearIconAll();
			jButton1.setEnabled(true);
			stopBusyAnimation();
			JOptionPane.showMessageDialog( mainPanel , "Обновление прошивки завершено, можете закрыть программу" );
		}
	}

	
	
	/**
	 * Hides all four step icons; callers then show the icon for the step that begins.
	 */
	public void progressClearIconAll(){
		iconSearch.setVisible(false);
		iconCheckInstalled.setVisible(false);
		iconDownload.setVisible(false);
		iconUpgrade.setVisible(false);
	}

	/**
	 * Acts only when the dialog's return status is RET_OK; with any other status the method does
	 * nothing.
	 */
	public void handleManualIpDone() {
		if(mManualIpDialog.getReturnStatus() == ManualIpDialog.RET_OK){
			String ipAddress = mManualIpDialog.getIpAddress();
			int ipPort = mManualIpDialog.getIpPort();
			// The serial MANUAL marks this device for the manual waiter in
			// startWaitingForRokuRestart.
			Device d = new Device("MANUAL");
			d.setLocation(ipAddress, ipPort);
			mCurrentDevice = d;
			// Tests whether the entered address answers; the result arrives in
			// manualDeviceCheckerHandleDone.
			ManualDeviceChecker checker = new ManualDeviceChecker(d,this);
			checker.startRequest();
			// A run starts here without the start button, so the button is disabled here as well.
			startBusyAnimation();
			jButton1.setEnabled(false);
		}
	}

	public void manualDeviceCheckerHandleDone(boolean accessible) {
		if(accessible){
			// A reachable manual device goes straight to the version request and skips the
			// dev-mode check that discovered devices get.
			startGettingDeviceVersion();
		}else{
			// An unreachable address ends the run idle with the button enabled again.
			JOptionPane.showMessageDialog( mainPanel , "Устройсво с заданным IP не найдено" );
			stopBusyAnimation();
            jButton1.setEnabled(true);
            mState = STATE_IDLE;
        	progressClearIconAll();
		}
	}

	/**
	 * Unlike devModeWaiterHandleDone, this callback receives no error, so the upload always
	 * follows.
	 */
	public void manualDeviceDevModeWaiterHandleDone() {
		infoLoggerHandleMessage("Устройство перезагрузилось и переведоно в development mode");
		startLoadingNewFw();
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel iconCheckInstalled;
    /**
     * Step icons, shown one at a time through progressClearIconAll followed by setVisible(true).
     */
    private javax.swing.JLabel iconDownload;
    private javax.swing.JLabel iconSearch;
    private javax.swing.JLabel iconUpgrade;
    /**
     * Start button, disabled while a run is in progress.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel mDetailsPanel;
    /**
     * Log of the run's messages, filled by infoLoggerHandleMessage.
     */
    private javax.swing.JTextArea mInfoLogTextArea;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabelCheckVersion;
    private javax.swing.JLabel progressLabelDonloadingNewVersion;
    private javax.swing.JLabel progressLabelSearch;
    private javax.swing.JLabel progressLabelUpdatingForNewVersion;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    // End of variables declaration//GEN-END:variables

    private final Timer messageTimer;
    /**
     * Advances the busy frames; started by the task listener or by startBusyAnimation.
     */
    private final Timer busyIconTimer;
    /**
     * Icon shown whenever the animation is stopped.
     */
    private final Icon idleIcon;
}
