package com.dalvivik.nixconnect.ui;

/**
 * Row indexes of the monitor tables, one enum per table.
 */
public interface MonitorRows{
  public enum GeneralRows{

      /**
       * Row of the General Info table for configuration display name.
       */
      Configuration    (0),

      /**
       * Row of the General Info table for server host-address.
       */
      Server           (1),

      /**
       * Row of the General Info table for the TLS proxy.
       */
      Proxy            (2),

      /**
       * Row of the General Info table for tunnel state.
       */
      Status           (3);

      private final int value;
      GeneralRows(int value){
          this.value = value;
      }
      /**
       * Zero-based row index in the matching table; it must follow the order in which rows are
       * added.
       */
      public int value(){
          return this.value;
      }
  }

  /**
   * The six Session Info rows, indexed 0 to 5 in display order.
   */
  public enum SessionRows{

      /**
       * Row of the Session Info table for Login Group.
       */
      LoginGroup      (0),

      /**
       * Row of the Session Info table for Community.
       */
      Community       (1),

      /**
       * Row of the Session Info table for Zone.
       */
      Zone            (2),

      /**
       * Row of the Session Info table for Redirection.
       */
      Redirection     (3),

      /**
       * Row of the Session Info table for Transport.
       */
      Transport       (4),

      /**
       * Row of the Session Info table for Compression.
       */
      Compression     (5);

      private final int value;
      SessionRows(int value){
          this.value = value;
      }
      public int value(){
          return this.value;
      }
  }
}
