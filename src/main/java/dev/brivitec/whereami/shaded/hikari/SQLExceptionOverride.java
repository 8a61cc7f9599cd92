/*
 * Hook that decides per SQLException whether to evict; the default always answers CONTINUE_EVICT.
 */
package dev.brivitec.whereami.shaded.hikari;

import java.sql.SQLException;

public interface SQLExceptionOverride
{
   enum Override {
       CONTINUE_EVICT,
       DO_NOT_EVICT
   }

   default Override adjudicate(final SQLException sqlException)
   {
      return Override.CONTINUE_EVICT;
   }
}
