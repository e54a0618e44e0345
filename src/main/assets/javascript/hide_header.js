(function(){var h=document.getElementById('header');if(h){h.style.display='none';}})()
