package com.dalratix.ydis.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FTP socket communication class
 */
public class FtpClientSocket {

    //Connection information
    private final InetAddress address;
    private final int portNo;
    private boolean passive = false;
    private boolean debug = false;
    /**
     * Read timeout in milliseconds for the control connection, applied in connect, so changing
     * it later does not affect an open connection. Waiting for an active-mode data connection
     * uses it too.
     */
    private int timeout = 5000;
    private static final int FTP_PORT_NO = 21;

    //Socket object
    private Socket ftpCtrl;
    private BufferedWriter ctrlOut;
    private BufferedReader ctrlIn;

    //Login user informations
    private static final String ANONYMOUS_USERID = "anonymous";

    //Reply management informations
    private static final Pattern PASV_REPLY_MESSAGE = Pattern.compile("227 .*\\(([0-9]{1,3}),([0-9]{1,3}),([0-9]{1,3}),([0-9]{1,3}),([0-9]{1,3}),([0-9]{1,3})\\).*");
    /**
     * The group is greedy, so it runs to the last double quote on the line.
     */
    private static final Pattern PWD_REPLY_MESSAGE = Pattern.compile("257 .*\"(.*)\".*");

    /**
     * Constructor
     *
     * @param address
     *  ip address or host name
     * @param portNo
     *  port number
     * @param passive
     *  mode passive or not
     */
    public FtpClientSocket(final InetAddress address, final int portNo, final boolean passive) {
        this.address = address;
        this.portNo = portNo;
        this.passive = passive;
    }

    /**
     * Set time out
     *
     * @param msec
     *  milli second
     */
    public void setTimeout(final int msec) {
        this.timeout = msec;
    }

    /**
     * Constructor
     *
     * @param address
     *  ip address or host name
     * @param passive
     *  flag FTP transport mode
     * @throws UnknownHostException
     */
    public FtpClientSocket(final String address, final boolean passive) throws UnknownHostException {
        this(InetAddress.getByName(address), FTP_PORT_NO, passive);
    }

    /**
     * Constructor
     *
     * @param address
     *  ip address or host name
     * @param passive
     *  flag FTP transport mode
     */
    public FtpClientSocket(final InetAddress address, final boolean passive) {
        this(address, FTP_PORT_NO, passive);
    }

    /* (非 Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        disconnect();
        super.finalize();
    }

    /**
     * Set data transport mode
     *
     * @param passive
     *  mode passive or not
     */
    public void setPassive(final boolean passive) {
        this.passive = passive;
    }

    /**
     * Set debug mode
     *
     * @param debug
     *  debug mode
     */
    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    /**
     * Send command
     *
     * @param command
     *  command contained parameter
     * @param replyMessage
     *  message sent by ftp server
     * @return replyCode
     *  reply code
     */
    private int sendCommand(final String command, final StringBuffer replyMessage) {
        // A null command sends nothing and only reads the next reply. This is used for the
        // greeting and for the completion reply after a transfer.
        try {
            // Send command
            if (null != command) {
                // Do not print the password
                debug("FTP > %s", command.startsWith("PASS ") ? "PASS ****" : command);
                ctrlOut.write(command);
                ctrlOut.write("\r\n");
                ctrlOut.flush();
            }
            // Receive reply
            String reply;
            int replyCode = 0;
            while (null != (reply = ctrlIn.readLine())) {
                debug("FTP < %s", reply);
                if (replyMessage != null) {
                    replyMessage.append(reply);
                }
                // A line shorter than "nnn " can only continue a multi-line reply
                if (reply.length() < 4) {
                    if (replyMessage != null) {
                        replyMessage.append("\n");
                    }
                    continue;
                }
                // Judge reply code
                replyCode = (reply.charAt(0) - '0') * 100;
                replyCode += (reply.charAt(1) - '0') * 10;
                replyCode += (reply.charAt(2) - '0') * 1;
                // Check space!! (200 OK)
                // if not "space", there is continuous message
                if (reply.charAt(3) == ' ') {
                    return replyCode;
                } else {
                    replyCode = 0;
                    if (replyMessage != null) {
                        replyMessage.append("\n");
                    }
                }
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
        }
        // Zero is returned when the stream ends before a final reply line or when a read or write
        // fails, including a read timeout. No reply code is zero, so every code check fails.
        return 0;
    }

    /**
     * Create data connection
     *
     * @param command
     *  command
     * @return socket
     * @throws IOException
     */
    private Socket creatDataConnection(final String command) throws IOException {
        // The mode is read on every transfer, so setPassive takes effect on the next data
        // connection.
        return (passive) ? creatDataConnectionPasv(command) : creatDataConnectionPort(command);
    }

    /**
     * Create data connection : PORT mode
     *
     * @param command
     *  command
     * @return socket
     * @throws IOException
     */
    private Socket creatDataConnectionPort(final String command) throws IOException {
        Socket ftpData = null;
        ServerSocket listener = null;
        try {
            // Port 0 lets the system pick a free port. The backlog is 1 because only the server's
            // single data connection is expected. Binding to the control socket's local address
            // gives the server an address on the interface it already reaches.
            listener = new ServerSocket(0, 1, ftpCtrl.getLocalAddress());
            final byte[] ip = listener.getInetAddress().getAddress();
            final int port = listener.getLocalPort();
            // The address bytes are masked with 0xff because Java bytes are signed. Without the
            // mask, 192 would print as -64.
            debug("INFO: Open data connection. (%d.%d.%d.%d:%d)", ip[0] & 0xff, ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff, port);
            final String cmdPort = "PORT "
                    + (ip[0] & 0xff) + ","
                    + (ip[1] & 0xff) + ","
                    + (ip[2] & 0xff) + ","
                    + (ip[3] & 0xff) + ","
                    + ((port / 256) & 0xff) + "," + (port & 0xff);
            if (sendCommand(cmdPort, null) == 200) {
                // accept is reached only after PORT is answered 200 and the command is answered
                // 150. Otherwise null is returned. The listener is closed in finally, but the
                // accepted socket stays open for the caller.
                if (sendCommand(command, null) == 150) {
                    listener.setSoTimeout(timeout);
                    ftpData = listener.accept();
                }
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
            throw e;
        } finally {
            if (listener != null) {
                listener.close();
            }

        }
        return ftpData;
    }

    /**
     * Create data connection : PASV mode
     *
     * @param command
     *  command
     * @return socket
     * @throws IOException
     */
    private Socket creatDataConnectionPasv(final String command) throws IOException {
        Socket ftpData = null;
        try {
            final StringBuffer msg = new StringBuffer();
            if (sendCommand("PASV", msg) == 227) {
                final Matcher match = PASV_REPLY_MESSAGE.matcher(msg.toString());
                if (match.find() && match.groupCount() == 6) {
                    final String address = match.group(1) + "."
                            + match.group(2) + "." + match.group(3) + "." + match.group(4);
                    final int portNo = Integer.parseInt(match.group(5)) * 256
                            + Integer.parseInt(match.group(6));
                    debug("INFO: Connect data connection. (%s:%d)", address, portNo);
                    // The data socket is opened before the command is sent, and it is closed again
                    // unless the command is answered 150.
                    ftpData = new Socket(address, portNo);
                    if (sendCommand(command, null) != 150) {
                        ftpData.close();
                        ftpData = null;
                    }
                }
            }
        } catch (final NumberFormatException e) {
            //FIXME need to handle exception
            ftpData = null;
        } catch (final IOException e) {
            //FIXME need to handle exception
            if (ftpData != null) {
                ftpData.close();
            }
            // The data socket is closed before the exception is rethrown, so a failed setup leaves
            // no open socket behind.
            throw e;
        }
        return ftpData;
    }

    /**
     * Connect FTP server
     *
     * @return true : connected
     */
    public boolean connect() {
        boolean rc = false;
        // A non-null ftpCtrl means connected. Every public command returns false or null while it
        // is null, and connect does nothing while it is set.
        if (null == ftpCtrl) {
            try {
                ftpCtrl = new Socket(address, portNo);
                // The timeout is set before the greeting is read, so a silent server cannot block
                // connect forever.
                ftpCtrl.setSoTimeout(timeout);
                ctrlOut = new BufferedWriter(new OutputStreamWriter(ftpCtrl.getOutputStream()));
                ctrlIn = new BufferedReader(new InputStreamReader(ftpCtrl.getInputStream()));
                // The server must greet with 220. Any other result sends QUIT and closes the
                // connection, and connect returns false.
                if (sendCommand(null, null) == 220) {
                    rc = true;
                } else {
                    disconnect();
                }
            } catch (final IOException e) {
                //FIXME need to handle exception
                try {
                    if (ctrlIn != null) {
                        ctrlIn.close();
                    }
                    if (ctrlOut != null) {
                        ctrlOut.close();
                    }
                    if (ftpCtrl != null) {
                        ftpCtrl.close();
                    }
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                }
                // The fields are reset so that a later connect call can try again.
                ftpCtrl = null;
                ctrlOut = null;
                ctrlIn = null;
            }
        }
        return rc;
    }

    /**
     * Disconnect FTP server
     *
     * @return true : success
     */
    public boolean disconnect() {
        boolean rc = false;
        // Nothing is sent when the connection was never opened or is already closed.
        if (null == ftpCtrl) {
            return rc;
        }
        rc = true;
        if (sendCommand("QUIT", null) != 221) {
            rc = false;
        }
        // Each close has its own try block, so a failure in one still lets the others run. The
        // finally blocks null every field, so the object counts as disconnected even when a close
        // fails.
        try {
            if (ctrlIn != null) {
                ctrlIn.close();
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
            rc = false;
        } finally {
            ctrlIn = null;
        }
        try {
            if (ctrlOut != null) {
                ctrlOut.close();
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
            rc = false;
        } finally {
            ctrlOut = null;
        }
        try {
            if (ftpCtrl != null) {
                ftpCtrl.close();
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
            rc = false;
        } finally {
            ftpCtrl = null;
        }
        return rc;
    }

    /**
     * Boot anonymousLogon
     *
     * @return true : success
     */
    public boolean anonymousLogon() {
        return logon(ANONYMOUS_USERID, ANONYMOUS_USERID);
    }

    /**
     * Logon anonymous
     *
     * @param email
     *  ID
     * @return true : success
     */
    public boolean anonymousLogon(final String email) {
        return logon(ANONYMOUS_USERID, email);
    }

    /**
     * logon
     *
     * @param user
     *  ID
     * @param pass
     *  Password
     * @return true : success
     */
    public boolean logon(final String user, final String pass) {
        boolean rc = false;
        if (user == null || pass == null) {
            return rc;
        }
        // logon opens the connection itself when it is not yet open.
        if (null == ftpCtrl && !connect()) {
            return rc;
        }
        rc = true;
        if (sendCommand("USER " + user, null) != 331) {
            rc = false;
        }
        // Send password
        if (sendCommand("PASS " + pass, null) != 230) {
            rc = false;
        }
        return rc;
    }

    /**
     * Send command TYPE
     *
     * @param binary
     *  true : binary
     * @return true : success
     */
    public boolean type(final boolean binary) {
        if (null == ftpCtrl) {
            return false;
        }
        boolean rc = true;
        if (sendCommand(binary ? "TYPE I" : "TYPE A", null) != 200) {
            rc = false;
        }
        return rc;
    }

    /**
     * Send command PUT
     *
     * @param data
     *  sending data
     * @return true : success
     */
    public boolean put(final String name, final byte[] data) {
        boolean rc = false;
        if (null == ftpCtrl || name == null || name.equals("") || data == null) {
            return rc;
        }
        rc = true;
        // Start data connection
        Socket ftpData = null;
        OutputStream dataOut = null;
        InputStream dataIn = null;
        try {
            ftpData = creatDataConnection("STOR " + name);
            if (ftpData == null) {
                return false;
            }
            dataOut = ftpData.getOutputStream();
            dataIn = ftpData.getInputStream();
            dataOut.write(data);
            // Closing the data stream ends the upload, which tells the server the file is
            // complete. Only then can the 226 completion reply be read on the control connection.
            // Setting the field to null keeps finally from closing it twice.
            dataOut.close();
            dataOut = null;
            if (sendCommand(null, null) != 226) {
                rc = false;
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
            rc = false;
        } finally {
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    rc = false;
                }
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    rc = false;
                }
            }
            if (ftpData != null) {
                try {
                    ftpData.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    rc = false;
                }
            }
        }
        return rc;
    }

    /**
     * Send command PUT FILE
     *
     * @param localpath
     *  sending file name
     * @return true : success
     */
    public boolean putFile(final String localpath) {
        boolean rc = false;
        if (null == ftpCtrl) {
        } else if (localpath == null || localpath.equals("")) {
        } else {
            rc = true;
            // Start data connection
            Socket ftpData = null;
            OutputStream dataOut = null;
            InputStream dataIn = null;
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                fis = new FileInputStream(localpath);
                bis = new BufferedInputStream(fis);
                final File fbuf = new File(localpath);
                // Only the last path component is used as the remote name. For example,
                // "dir/a.bin" is stored as "a.bin" in the server's current directory.
                final String filename = fbuf.getName();
                if (filename != "") {
                    ftpData = creatDataConnection("STOR " + filename);
                    if (ftpData == null) {
                        return false;
                    }
                    dataOut = ftpData.getOutputStream();
                    dataIn = ftpData.getInputStream();
                    int length = 0;
                    while (true) {
                        // Bytes are copied in chunks of the size that available reports. The loop
                        // stops at the first time it reports zero.
                        if ((length = bis.available()) > 0) {
                            final byte[] bytes = new byte[length];
                            final int read = bis.read(bytes);
                            dataOut.write(bytes, 0, read);
                            dataOut.flush();
                        } else {
                            break;
                        }
                    }
                    dataOut.close();
                    dataOut = null;
                    if (sendCommand(null, null) != 226) {
                        rc = false;
                    }
                } else {
                    rc = false;
                }
            } catch (final IOException e) {
                //FIXME need to handle exception
                rc = false;
            } finally {
                if (dataIn != null) {
                    try {
                        dataIn.close();
                    } catch (final IOException ie) {
                        //FIXME need to handle exception
                        rc = false;
                    }
                }
                if (dataOut != null) {
                    try {
                        dataOut.close();
                    } catch (final IOException ie) {
                        //FIXME need to handle exception
                        rc = false;
                    }
                }
                if (ftpData != null) {
                    try {
                        ftpData.close();
                    } catch (final IOException ie) {
                        //FIXME need to handle exception
                        rc = false;
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (final IOException ie) {
                        //FIXME need to handle exception
                        rc = false;
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (final IOException ie) {
                        //FIXME need to handle exception
                        rc = false;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Send command GET
     *
     * @param name
     *  file name
     * @param data
     *  receive data object
     * @return true : success
     */
    public boolean get(final String name, final OutputStream data) {
        boolean rc = false;
        if (null == ftpCtrl || name == null || name.equals("") || data == null) {
            return rc;
        }
        rc = true;
        // Start data connection
        Socket ftpData = null;
        OutputStream dataOut = null;
        InputStream dataIn = null;
        try {
            ftpData = creatDataConnection("RETR " + name);
            if (ftpData == null) {
                return false;
            }
            dataOut = ftpData.getOutputStream();
            dataIn = ftpData.getInputStream();

            final byte[] buf = new byte[1024];
            int len;
            // Copying runs until read returns -1, which happens when the server closes the data
            // connection. The caller's stream is written but never closed here.
            while (0 <= (len = dataIn.read(buf))) {
                data.write(buf, 0, len);
            }
            // The data stream is closed before the 226 reply is read, and it is set to null so
            // finally does not close it again.
            dataIn.close();
            dataIn = null;
            if (sendCommand(null, null) != 226) {
                rc = false;
            }
        } catch (final IOException e) {
            rc = false;
        } finally {
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    rc = false;
                }
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    rc = false;
                }
            }
            if (ftpData != null) {
                try {
                    ftpData.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    rc = false;
                }
            }
        }
        return rc;
    }

    /**
     * Delete file
     *
     * @param name
     *  file name
     * @return true : success
     */
    public boolean dele(final String name) {
        boolean rc = false;
        if (null == ftpCtrl || name == null || name == "") {
            return rc;
        }
        rc = true;
        if (sendCommand("DELE " + name, null) != 250) {
            rc = false;
        }
        return rc;
    }

    /**
     * Go to parent directory
     *
     * @return true : success
     */
    public boolean cdup() {
        boolean rc = false;
        if (null == ftpCtrl) {
            return rc;
        }
        rc = true;
        if (sendCommand("CDUP", null) != 250) {
            rc = false;
        }
        return rc;
    }

    /**
     * Change directory
     *
     * @param path
     *  file name
     * @return true : success
     */
    public boolean cwd(final String path) {
        boolean rc = false;
        if (null == ftpCtrl || path == null || path.equals("")) {
            return rc;
        }
        rc = true;
        if (sendCommand("CWD " + path, null) != 250) {
            rc = false;
        }
        return rc;
    }

    /**
     * Remove directory
     *
     * @param path
     *  file name
     * @return true : success
     */
    public boolean rmd(final String path) {
        boolean rc = false;
        if (null == ftpCtrl || path == null || path.equals("")) {
            return rc;
        }
        rc = true;
        if (sendCommand("RMD " + path, null) != 250) {
            rc = false;
        }
        return rc;
    }

    /**
     * Make directory
     *
     * @param path
     *  file name
     * @return true : success
     */
    public boolean mkd(final String path) {
        boolean rc = false;
        if (null == ftpCtrl || path == null || path.equals("")) {
            return rc;
        }
        rc = true;
        if (sendCommand("MKD " + path, null) != 257) {
            rc = false;
        }
        return rc;
    }

    /**
     * Get directory list
     *
     * @return directory list
     */
    public String list() {
        return list(null);
    }

    /**
     * Get directory list
     *
     * @param path
     *  file path
     * @return directory list
     */
    public String list(final String path) {
        // null means not connected. Any other failure returns an empty string, because the
        // collected bytes are discarded.
        if (null == ftpCtrl) {
            return null;
        }
        // Start data connection
        Socket ftpData = null;
        OutputStream dataOut = null;
        InputStream dataIn = null;
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        String command = "LIST";
        if (path != null) {
            command += " " + path;
        }
        try {
            ftpData = creatDataConnection(command);
            if (ftpData == null) {
                // No data connection could be made, so the result is still empty.
                return result.toString();
            }
            dataOut = ftpData.getOutputStream();
            dataIn = ftpData.getInputStream();

            final byte[] buf = new byte[1024];
            int len;
            while (0 <= (len = dataIn.read(buf))) {
                result.write(buf, 0, len);
            }
            result.flush();
            dataIn.close();
            dataIn = null;
            if (sendCommand(null, null) != 226) {
                // A listing without the 226 completion reply is discarded.
                result.reset();
            }
        } catch (final IOException e) {
            //FIXME need to handle exception
            result.reset();
        } finally {
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    result.reset();
                }
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    result.reset();
                }
            }
            if (ftpData != null) {
                try {
                    ftpData.close();
                } catch (final IOException ie) {
                    //FIXME need to handle exception
                    result.reset();
                }
            }
        }
        // The bytes are decoded with the platform default charset.
        return result.toString();
    }

    /**
     * Print working directory
     *
     * @return working directory
     */
    public String pwd() {
        if (null == ftpCtrl) {
            return null;
        }
        final StringBuffer reply = new StringBuffer();
        // For a reply such as "257 "/home/user" is current directory", the text between the
        // quotes, /home/user, is returned. null is returned on any other reply code.
        if (sendCommand("PWD", reply) == 257) {
            final Matcher match = PWD_REPLY_MESSAGE.matcher(reply.toString());
            if (match.find() && (match.groupCount() == 1)) {
                return match.group(1);
            }
        }
        return null;
    }

    /**
     * Debug print
     *
     * @param format
     *  string data
     * @param args
     *  args
     */
    private void debug(final String format, final Object... args) {
        if (debug) {
            System.out.println(String.format(format, args));
        }
    }

}
